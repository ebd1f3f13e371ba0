/*
 * Holds the invoice choices for an order together with the option lists the server offers for each
 * choice. The object is filled piece by piece through update, which is keyed by a numeric function
 * id. Function 1 or 21 stores the selected ids, the header text and the company name. Functions 6,
 * 7 and 8 load option lists and match the stored ids against them to fill in the selected names. A
 * 1 or 21 response should therefore be applied before the list responses; otherwise the matchers
 * see null ids and pick defaults. The static toList builds id/name entries from an array and drops
 * those without a usable id.
 */
package com.weltetia.common.entity;

import android.text.TextUtils;

import com.weltetia.common.R;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceInfo implements Serializable{

	private static final long serialVersionUID = 1166344900634458751L;
	
	private Long id;
	private String name;
	
	private Integer invoicePutTypeId;// 开票方式Id
	private String invoicePutTypeName;// 开票方式
	
	private Integer selectedInvoiceTypeId;// 选中的发票类型Id
	private String selectedInvoiceTypeName;// 选中的发票类型
	private ArrayList<SupModel> supInvoiceTypeList;// 从服务器获得的发票类型清单(FunctionId == 6)
	
	private Integer selectedInvoiceHeaderTypeId;// 选中的抬头类型Id
	private String selectedInvoiceHeaderTypeName;// 选中的抬头类型
	private ArrayList<SupModel> supInvoiceHeaderTypeList;// 从服务器获得的抬头类型清单(FunctionId == 7)
	private String invoiceHeaderContents;// 输入的抬头内容
	// 抬头类型为单位时，getInvoiceHeaderContents()返回 抬头类型(抬头内容)
	// 其他情况返回invoiceHeaderContents
	
	private Integer selectedInvoiceContentsGeneralId;// 单据内容清单项选中项Id
	private String selectedInvoiceContentsGeneralName;// 单据内容清单项选中项
	private ArrayList<SupModel> supInvoiceContentsGeneralList;// 从服务器获得的单据内容清单(FunctionId == 9)
	
	private Integer selectedInvoiceContentsBookId;// 单据内容图书项选中项Id
	private String selectedInvoiceContentsBookName;// 单据内容图书项选中项
	private ArrayList<SupModel> supInvoiceContentsBookList;// 从服务器获得的图书单据内容清单(FunctionId == 8、9)
	/**
	 * Set to true by function 9 when the response has no InvoiceContentsBook object; update never
	 * sets it back to false.
	 */
	private boolean noBook;
	/**
	 * Set to true by function 9 when the response has no general InvoiceContents object; update
	 * never sets it back to false.
	 */
	private boolean onlyBook;
	private String companyUnitName;// 单位名称
	private Boolean IsPutBookInvoice;  //是否开图书发票
	
	public InvoiceInfo() {
		noBook = false;
		onlyBook = false;
	}
	
	@Deprecated
	public InvoiceInfo(JSONObjectProxy json) {
		setId(json.getLongOrNull("Id"));
		setName(json.getStringOrNull("Name"));
	}
	
	/**
	 * Builds an instance from a single response; the lists and selections that other function ids
	 * fill stay null.
	 */
	public InvoiceInfo(JSONObjectProxy jsonObject, int functionId) {
		update(jsonObject, functionId);
	}
	
	public void update(JSONObjectProxy jsonObject, int functionId) {
		// Unknown function ids leave the object unchanged. Each case overwrites only its own
		// fields, so repeated calls merge data from several responses into one object.
		switch(functionId){
		case 21:
			// No break follows, so function 21 also runs every case 1 read, which reads
			// IsPutBookInvoice a second time from the same key.
			setIsPutBookInvoice(jsonObject.getBooleanOrNull("IsPutBookInvoice"));
			// 继续读取case 1的字段
		case 1:
			// Only ids are stored here; the matching names are filled later when the 6, 7 and 8
			// responses call the update...ById lookups. A missing key stores null, which makes
			// those lookups choose their default.
			setSelectedInvoiceHeaderTypeId(jsonObject.getIntOrNull("IdInvoiceHeaderType"));
			setInvoiceHeaderContents(jsonObject.getStringOrNull("InvoiceTitle"));
			setSelectedInvoiceContentsGeneralId(jsonObject.getIntOrNull("IdInvoiceContentsType"));
			setSelectedInvoiceContentsBookId(jsonObject.getIntOrNull("IdInvoiceContentTypeBook"));
			setInvoicePutTypeId(jsonObject.getIntOrNull("IdInvoicePutType"));
			setSelectedInvoiceTypeId(jsonObject.getIntOrNull("IdInvoiceType"));
			setIsPutBookInvoice(jsonObject.getBooleanOrNull("IsPutBookInvoice"));
			setCompanyUnitName(jsonObject.getStringOrNull("CompanyName"));
			break;
		case 6:
			// A missing InvoiceTypes array leaves the list null, and the lookup then returns null
			// without touching the selection.
			supInvoiceTypeList = toSupModelList(jsonObject.getJSONArrayOrNull("InvoiceTypes"));
			updateSelectedInvoiceTypeById(selectedInvoiceTypeId);
			break;
		case 7:
			supInvoiceHeaderTypeList = toSupModelList(jsonObject.getJSONArrayOrNull("InvoiceHeaderTypes"));
			updateSelectedInvoiceHeaderTypeById(selectedInvoiceHeaderTypeId);
			break;
		case 8:
			supInvoiceContentsBookList = toSupModelList(jsonObject.getJSONArrayOrNull("InvoiceContents"));
			// The check scans the whole response text, not just the array, so if "不开发票" appears
			// anywhere no entry is added. Otherwise an entry with id -1 and that name is appended
			// to the end of the list. These are the same id and name that
			// updateSelectedInvoiceContentsBookById chooses for a null id.
			if(!jsonObject.toString().contains("不开发票"))
			{
				if(null!=supInvoiceContentsBookList)
				{
					SupModel fapiaobukaifa=new SupModel();
					fapiaobukaifa.setId(-1);
					fapiaobukaifa.setName("不开发票");
					supInvoiceContentsBookList.add(fapiaobukaifa);
				}
			}
			// Once the -1 entry is in the list, a stored id of -1 matches and gets its name; a
			// null stored id selects "不开发票" either way.
			updateSelectedInvoiceContentsBookById(this.selectedInvoiceContentsBookId);
			break;
		case 9:
			JSONObjectProxy general=null;
			JSONObjectProxy bookJson=null;
			// Failures to read either object are swallowed, and that object is then treated as
			// absent.
			try{
				general=jsonObject.getJSONObject("InvoiceContents");
			}catch(Exception e){}
			try {
				bookJson = jsonObject.getJSONObject("InvoiceContentsBook");
			} catch (Exception e) {}
			// Without a general contents object only book contents exist, so onlyBook is raised
			// and the general list and selection keep their previous values.
			if(general==null)
			{
				setOnlyBook(true);
			}else{
				supInvoiceContentsGeneralList = toSupModelList(general.getJSONArrayOrNull("InvoiceContents"));
				updateSelectedInvoiceContentsGeneralById(selectedInvoiceContentsGeneralId);
			}
			if(null==bookJson)
			{
				setNoBook(true);
			}else{
				JSONArrayPoxy arrayProxy = bookJson.getJSONArrayOrNull("InvoiceContents");
				// Unlike case 8, this path appends no -1 entry and does not refresh the book
				// selection.
				supInvoiceContentsBookList = toSupModelList(arrayProxy);
			}
			break;
		}
	}
	
	// 按id查找发票类型并更新选中项；id为空时选清单首项
	public SupModel updateSelectedInvoiceTypeById( Integer id) {
		if (supInvoiceTypeList == null || supInvoiceTypeList.size() == 0) {
			return null;
		} else if (id != null) {
			// 查找当前id存不存在
			SupModel info = null;
			for(SupModel sm:supInvoiceTypeList){
				if (id.equals(sm.getId())) {
					selectedInvoiceTypeId = sm.getId();
					selectedInvoiceTypeName = sm.getName();
					info = sm;
					break;
				}
			}
			return info;
		} else {
			SupModel info = supInvoiceTypeList.get(0);
			selectedInvoiceTypeId = info.getId();
			selectedInvoiceTypeName = info.getName();
			return info;
		}
	}
	
	// 按id查找抬头类型并更新选中项：
	// 1.id为空时选清单首项
	// 2.id在清单中不存在时，选清单中名称包含个人的选项
	public SupModel updateSelectedInvoiceHeaderTypeById(Integer id) {
		if (supInvoiceHeaderTypeList == null || supInvoiceHeaderTypeList.size() == 0) {
			return null;
		} else if (id != null) {
			// 查找当前id存不存在
			SupModel info = null;
			for(SupModel sm:supInvoiceHeaderTypeList){
				if (id.equals(sm.getId())) {
					selectedInvoiceHeaderTypeId = sm.getId();
					selectedInvoiceHeaderTypeName = sm.getName();
					info = sm;
					break;
				}
			}
            if(info==null)
            {
            	for(SupModel sm:supInvoiceHeaderTypeList){
            		// Matching is by substring, so the first entry whose name contains the
            		// personal resource text wins. If neither the id nor such a name is found,
            		// null is returned and the old selection is kept.
            		if (sm.getName().contains(CommonUtil.getString(R.string.personal)))
            		{
            			selectedInvoiceHeaderTypeId = sm.getId();
    					selectedInvoiceHeaderTypeName = sm.getName();
            			info=sm;
            			break;
            		}
            	}
            }
			return info;
		} else {
			SupModel info = supInvoiceHeaderTypeList.get(0);
			selectedInvoiceHeaderTypeId = info.getId();
			selectedInvoiceHeaderTypeName = info.getName();
			return info;
		}
	}
	
	/**
	 * Returns the entry only for an id match; an unmatched id returns null and leaves the general
	 * selection unchanged.
	 */
	public SupModel updateSelectedInvoiceContentsGeneralById(Integer id){
		if (supInvoiceContentsGeneralList == null || supInvoiceContentsGeneralList.size() == 0) {
			return null;
		} else if (id != null) {
			// 查找当前id存不存在
			for(SupModel sm:supInvoiceContentsGeneralList){
				if (id.equals(sm.getId())) {
					selectedInvoiceContentsGeneralId = sm.getId();
					selectedInvoiceContentsGeneralName = sm.getName();
					return sm;
				}
			}
		} else {
			// id为空时选清单首项，但不返回该项
			SupModel info = supInvoiceContentsGeneralList.get(0);
			selectedInvoiceContentsGeneralName = info.getName();
			selectedInvoiceContentsGeneralId = info.getId();
			return null;
		}
		return null;
	}
	
	public SupModel updateSelectedInvoiceContentsBookById(Integer id){
		if (supInvoiceContentsBookList == null || supInvoiceContentsBookList.size() == 0) {
			return null;
		}else if (id != null) {
			// 查找当前id存不存在
			for(SupModel sm:supInvoiceContentsBookList){
				// Ids are compared by their int values. An unmatched id falls through to return
				// null and keeps the previous book selection.
				if (sm.getId().intValue() == id.intValue()) {
					selectedInvoiceContentsBookId = sm.getId();
					selectedInvoiceContentsBookName = sm.getName();
					return sm;
				}
			}
		} else {
			// A null id selects -1 and "不开发票" whether or not the list contains that entry.
			selectedInvoiceContentsBookName = "不开发票";
			selectedInvoiceContentsBookId = -1;
			return null;
		}
		return null;
	}
	
	// 解析出错时返回已解析的部分
	public ArrayList<SupModel> toSupModelList(JSONArrayPoxy jsonArray)
	{
		// Returns null only for a null array, while an empty array yields an empty list. Each
		// element is read through the SupModel constructor, so a missing Id or Name becomes null.
		if(jsonArray==null){
			return null;
		}
		ArrayList<SupModel> supModelList=new ArrayList<SupModel>();
		try {
			int num=jsonArray.length();
			for(int i=0;i<num;i++)
			{
				JSONObject json=(JSONObject) jsonArray.get(i);
				SupModel supModel= new SupModel(new JSONObjectProxy(json));
				supModelList.add(supModel);
			}
			return supModelList;
		} catch (JSONException e) {
			return supModelList;
		}
	}

	// Getters and Setters
	public Integer getInvoicePutTypeId() {
		return invoicePutTypeId;
	}

	public void setInvoicePutTypeId(Integer invoicePutTypeId) {
		this.invoicePutTypeId = invoicePutTypeId;
	}

	public String getInvoicePutTypeName() {
		return invoicePutTypeName;
	}

	public void setInvoicePutTypeName(String invoicePutTypeName) {
		this.invoicePutTypeName = invoicePutTypeName;
	}

	public Integer getSelectedInvoiceTypeId() {
		return selectedInvoiceTypeId;
	}

	public void setSelectedInvoiceTypeId(Integer selectedInvoiceTypeId) {
		this.selectedInvoiceTypeId = selectedInvoiceTypeId;
	}

	public String getSelectedInvoiceTypeName() {
		return selectedInvoiceTypeName;
	}

	public void setSelectedInvoiceTypeName(String selectedInvoiceTypeName) {
		this.selectedInvoiceTypeName = selectedInvoiceTypeName;
	}

	public Integer getSelectedInvoiceHeaderTypeId() {
		return selectedInvoiceHeaderTypeId;
	}

	public void setSelectedInvoiceHeaderTypeId(
			Integer selectedInvoiceHeaderTypeId) {
		this.selectedInvoiceHeaderTypeId = selectedInvoiceHeaderTypeId;
	}

	public String getSelectedInvoiceHeaderTypeName() {
		return selectedInvoiceHeaderTypeName;
	}

	public void setSelectedInvoiceHeaderTypeName(
			String selectedInvoiceHeaderTypeName) {
		this.selectedInvoiceHeaderTypeName = selectedInvoiceHeaderTypeName;
	}

	public Integer getSelectedInvoiceContentsGeneralId() {
		return selectedInvoiceContentsGeneralId;
	}

	public void setSelectedInvoiceContentsGeneralId(
			Integer selectedInvoiceContentsGeneralId) {
		this.selectedInvoiceContentsGeneralId = selectedInvoiceContentsGeneralId;
	}

	public String getSelectedInvoiceContentsGeneralName() {
		return selectedInvoiceContentsGeneralName;
	}

	public void setSelectedInvoiceContentsGeneralName(
			String selectedInvoiceContentsGeneralName) {
		this.selectedInvoiceContentsGeneralName = selectedInvoiceContentsGeneralName;
	}

	public Integer getSelectedInvoiceContentsBookId() {
		return selectedInvoiceContentsBookId;
	}

	public void setSelectedInvoiceContentsBookId(
			Integer selectedInvoiceContentsBookId) {
		this.selectedInvoiceContentsBookId = selectedInvoiceContentsBookId;
	}

	public String getSelectedInvoiceContentsBookName() {
		return selectedInvoiceContentsBookName;
	}

	public void setSelectedInvoiceContentsBookName(
			String selectedInvoiceContentsBookName) {
		this.selectedInvoiceContentsBookName = selectedInvoiceContentsBookName;
	}

	public ArrayList<SupModel> getSupInvoiceTypeList() {
		return supInvoiceTypeList;
	}

	public void setSupInvoiceTypeList(ArrayList<SupModel> supInvoiceTypeList) {
		this.supInvoiceTypeList = supInvoiceTypeList;
	}

	public ArrayList<SupModel> getSupInvoiceHeaderTypeList() {
		return supInvoiceHeaderTypeList;
	}

	public void setSupInvoiceHeaderTypeList(
			ArrayList<SupModel> supInvoiceHeaderTypeList) {
		this.supInvoiceHeaderTypeList = supInvoiceHeaderTypeList;
	}

	public ArrayList<SupModel> getSupInvoiceContentsGeneralList() {
		return supInvoiceContentsGeneralList;
	}

	public void setSupInvoiceContentsGeneralList(
			ArrayList<SupModel> supInvoiceContentsGeneralList) {
		this.supInvoiceContentsGeneralList = supInvoiceContentsGeneralList;
	}

	public ArrayList<SupModel> getSupInvoiceContentsBookList() {
		return supInvoiceContentsBookList;
	}

	public void setSupInvoiceContentsBookList(
			ArrayList<SupModel> supInvoiceContentsBookList) {
		this.supInvoiceContentsBookList = supInvoiceContentsBookList;
	}

	public Boolean getIsPutBookInvoice() {
		return IsPutBookInvoice;
	}

	public void setIsPutBookInvoice(Boolean isPutBookInvoice) {
		IsPutBookInvoice = isPutBookInvoice;
	}
	
	

	/**
	 * As a non-static inner class, each entry keeps a reference to the InvoiceInfo that created
	 * it, and serializing an entry also serializes that InvoiceInfo.
	 */
	public class SupModel implements Serializable{
		private static final long serialVersionUID = 1502591952760872327L;
		
		private Integer id;
		private String name;

		public SupModel() {
		}
		
		public SupModel(JSONObjectProxy jsonObject) {
			setId(jsonObject.getIntOrNull("Id"));
			setName(jsonObject.getStringOrNull("Name"));
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return "SupModel [id=" + id + ", name=" + name + "]";
		}
	}

	
	/**
	 * Example: a header type name "单位" with contents "ABC" gives "单位(ABC)"; any other type name
	 * returns the stored contents unchanged, including null.
	 */
	public String getInvoiceHeaderContents() {
		String contents = invoiceHeaderContents;
		if (TextUtils.equals(selectedInvoiceHeaderTypeName,"单位")) {
			contents = this.selectedInvoiceHeaderTypeName + "("+invoiceHeaderContents+")";
		}
		return contents;
	}

	public void setInvoiceHeaderContents(String invoiceHeaderContents) {
		this.invoiceHeaderContents = invoiceHeaderContents;
	}

	/**
	 * Returns null for a null or empty array. If a JSONException stops the loop, the entries added
	 * so far are returned. Example: elements with ids 5, null, -1 and 7 give a list of two
	 * entries, with ids 5 and 7.
	 */
	public static ArrayList<InvoiceInfo> toList(JSONArrayPoxy jsonArray) {
		ArrayList<InvoiceInfo> infos = null;
		try {
			if (jsonArray == null || jsonArray.length() < 1) {
				return null;
			}
			infos = new ArrayList<InvoiceInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				InvoiceInfo temp = new InvoiceInfo(jsonArray.getJSONObject(i));
				if (isAdd(temp)) {
					infos.add(temp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	private static boolean isAdd(InvoiceInfo info) {
		if (info.getId() == null || info.getId() < 0) {
			// id为空或为负数的不加入
			return false;
		}
		return true;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCompanyUnitName() {
		return companyUnitName;
	}

	public void setCompanyUnitName(String companyUnitName) {
		this.companyUnitName = companyUnitName;
	}

	public boolean isNoBook() {
		return noBook;
	}

	public void setNoBook(boolean noBook) {
		this.noBook = noBook;
	}

	public boolean isOnlyBook() {
		return onlyBook;
	}

	public void setOnlyBook(boolean onlyBook) {
		this.onlyBook = onlyBook;
	}
}
