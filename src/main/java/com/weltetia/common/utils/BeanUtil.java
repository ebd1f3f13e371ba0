package com.weltetia.common.utils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Description: 通过反射实现对javabean的操作。
 */
public class BeanUtil {
	private final static HashMap<Class,HashMap<String,Method>> cache = new HashMap<Class,HashMap<String,Method>>(); 
	/**
	 * 获取对象的属性值
	 * @param object  对象
	 * @param methodName    属性,加上get的方法名
	 * @return  对象的属性值
	 */
	public static Object getValue(Object object, String methodName) {
        Method method;
		Object returnValue = null;
		Class<? extends Object> klass = object.getClass();
		// A cached getter that returns null looks the same as a cache miss, so the method scan
		// runs again.
		returnValue = get(object, klass, methodName);
		if(returnValue==null){
		    // Classes from the bootstrap loader have a null class loader and search only declared
		    // methods; other classes search public methods, including inherited ones.
		    boolean includeSuperClass = klass.getClassLoader() != null;
			Method[] methods = includeSuperClass ? klass.getMethods() : klass.getDeclaredMethods();
			Method found = null;
			for(int i = 0; i < methods.length; ++i) {
				method = methods[i];
				String methodName1 = method.getName();
				// Matches a no-argument "get" plus the name, or the bare name, ignoring case. A "get"
				// match is preferred over a bare match; only the chosen method is cached and invoked.
				boolean getMatch = ("get" + methodName).equalsIgnoreCase(methodName1);
				if (method.getParameterTypes().length == 0
						&& (getMatch || (found == null && methodName.equalsIgnoreCase(methodName1)))) {
					found = method;
					if (getMatch) {
						break;
					}
				}
			}		
			if (found != null) {
				// public getters of package-private bean classes are not accessible otherwise
				found.setAccessible(true);
				put(klass,methodName, found);
				returnValue = invoke(found, object);
			}
		}
		return returnValue;
	}
	
	private static Object invoke(Method method,Object from) {
        try {
            // A null argument array means no arguments, so only no-argument methods succeed; any
            // failure is rethrown unchecked.
            return method.invoke(from, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }    
	
	private static Object get(Object object, Class<? extends Object> klass,String methodName){
		HashMap<String,Method> mHashMap = cache.get(klass);
		if(mHashMap!=null){
			Method method = mHashMap.get(methodName);
			return method!=null?invoke(method, object):null;
		}
		return null;
	}
	
	private static void put(Class<? extends Object> klass, String methodName, Method method){
		HashMap<String,Method> mHashMap = cache.get(klass);
		if(mHashMap==null){
			mHashMap = new HashMap<String,Method>();
			mHashMap.put(methodName, method);
			cache.put(klass, mHashMap);
		}else{
			mHashMap.put(methodName, method);//可能导致并发隐患(如发生并发覆盖问题),但属极少数情况不影响程序的正常运行。
		}
	}
}
