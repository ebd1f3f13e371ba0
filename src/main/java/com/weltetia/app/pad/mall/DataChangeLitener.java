package com.weltetia.app.pad.mall;

import com.weltetia.app.pad.mall.bean.MallItemInfo;

/**
 * 数据变化监听
 *
 */
public interface DataChangeLitener {
	/**
	 * 楼层的移动删除添加进行回调
	 * @param info
	 */
	public void upDateUI(MallItemInfo info);
}
