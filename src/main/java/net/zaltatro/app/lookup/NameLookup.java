package net.zaltatro.app.lookup;

/**
 * Maps English city names and MAC prefixes to display names.
 */
public interface NameLookup {
	/**
	 * 获取城市的中文名称
	 */
	String getCityChineseName(String enCity);
	/**
	 * 根据mac地址查询公司
	 * @param mac 如果是mac地址，会取前8位查询
	 */
	String getCompanyByMac(String mac);
}
