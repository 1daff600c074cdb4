/*
 * Builds country records from two parallel string-array resources: names of the form name(+code)
 * and abbreviations at matching indexes. prepareCountryData, run directly or through the
 * thread-pool wrapper, parses each pair into a CountryBean, fills countries, copies them into
 * sortedCountries in pinyin-initial order and then sends a completion broadcast. The find and name
 * methods check the optional maps first and otherwise scan the raw arrays, building beans on
 * demand with buildCountry. Paging and getSortedCountries read only sortedCountries, so they
 * return nothing until preparation has run.
 */
package net.zaltatro.app.lookup;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.zaltatro.nuorui.R;
import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.log.LogWriter;

public class CountryManager implements CountryStore{
	private static CountryManager instance = null;
	private static final String TAG = "Country";
	
	/** 存储国家名称[中文名（国家代码）] */
	private List<String> countryNames = new ArrayList<String>();
	/** 存储国家代码[cn，us ...] */
	private List<String> countryAbbreviations = new ArrayList<String>();
	/** 国家实体集合 */
	private List<CountryBean> countries = new ArrayList<CountryBean>();
	/** 排好序的国家集合 */
	private List<CountryBean> sortedCountries = new ArrayList<CountryBean>();
	/**
	 * 是否需要缓存国家代码 <br>
	 * 缓存后可 以提高通过国家代码查找国家速度 <br>
	 * 目前未使用
	 */
	private boolean cacheByCode = false;
	/**
	 * 是否需要缓存国家简写 <br>
	 * 缓存后可 以提高通过国家简写查找国家速度 <br>
	 */
	private boolean cacheByAbbreviation = false;
	/**
	 * 通过国家代码缓存的国家实体 <br>
	 * 目前为空
	 */
	private Map<Integer, CountryBean> countryByCode = new ArrayMap<Integer, CountryBean>();
	/** 通过国家简写缓存国家实体 */
	private Map<String, CountryBean> countryByAbbreviation = new ArrayMap<String, CountryBean>();
	/** 每页显示数量 */
	private int pagesize = 100;
	
	/**
	 * Replaces the initial ArrayLists with fixed-size lists backed by the resource arrays. Every
	 * lookup relies on entry i of both lists describing the same country.
	 */
	private CountryManager(){
		countryNames = Arrays.asList(AppUtil.getAppContext().getResources().getStringArray(R.array.arr_country_name_code));
		countryAbbreviations = Arrays.asList(AppUtil.getAppContext().getResources().getStringArray(R.array.arr_country_abbreviation));
	}
	
	/**
	 * Locks on the class on every call. The first call reads resources through AppUtil's context,
	 * so that context must already be available.
	 */
	public static CountryManager getInstance(){
		synchronized(CountryManager.class){
			if(null == instance)
				instance = new CountryManager();
		}
		return instance;
	}
	
	/**
	 * Rebuilds all collections from the raw lists on each call. If the lists are null or their
	 * sizes differ, it logs and returns before anything is cleared, and no broadcast is sent.
	 */
	public void prepareCountryData() {
		long start = System.currentTimeMillis();
		if(null == countryNames
			|| null == countryAbbreviations
			|| countryNames.size() != countryAbbreviations.size()){
			LogWriter.getInstance().errorWithTag(TAG, "country data is error, list is null or the sizes are not equal");
			return ;
		}
		// Clearing first makes a repeated call rebuild the data instead of adding duplicates.
		sortedCountries.clear();
		countries.clear();
		countryByCode.clear();
		countryByAbbreviation.clear();
		CountryBean bean = null;
		for(int i = 0; i < countryNames.size(); i++){
			String name = countryNames.get(i);
			String ab = countryAbbreviations.get(i);
			// Entries without both parentheses are skipped, so countries can be shorter than
			// countryNames.
			if(name.contains("(") && name.contains(")")){
				int res = getIconResId("icon_country_"+ab);
				// Splitting on either parenthesis turns "Name(+86)" into ["Name", "+86"], because
				// the trailing empty string is dropped. Any other shape leaves cn null and code
				// "-1".
				String[] arr = name.split("\\(|\\)");
				String cn = null;
				String code = "-1";
				if(2 == arr.length){
					cn = arr[0];
					// The code stays "-1" for "+EUR", for a bare "+" and for text that does not
					// start with '+'. "+86" yields "86".
					if(arr[1].startsWith("+") && !arr[1].equals("+EUR") && arr[1].length() > 1){
						code = arr[1].substring(1);
					}
				}
				
				bean = new CountryBean();
				bean.setCodeName(name);
				bean.setAbbreviation(ab);
				bean.setName(cn);
				if(!TextUtils.isEmpty(code) && StringUtil.isNumeric(code)){
					bean.setCode(Integer.parseInt(code));
				}
				bean.setResId(res);
				if(AppUtil.isDebug())
					LogWriter.getInstance().debugWithTag(TAG, "country bean:"+bean.toString());
				countries.add(bean);
				
				// This map is filled only when cacheByCode is true. While it is empty,
				// findCountryByCode and getCountryName scan countryNames instead.
				if(cacheByCode && !TextUtils.isEmpty(code))
					countryByCode.put(Integer.parseInt(code), bean);
				if(cacheByAbbreviation){
					countryByAbbreviation.put(ab, bean);
				}
			}else{
				LogWriter.getInstance().errorWithTag(TAG, "country name error!,name doesn`t contain ()");
			}
		}
		
		// Sorting a separate copy keeps countries in resource order, which findCountryByName
		// searches.
		sortedCountries.addAll(countries);
		Collections.sort(sortedCountries, new CountryComparator());
		// The broadcast goes out only after sorting, so a receiver that reads sortedCountries sees
		// the complete ordered list.
		IntentUtils.sendBroadcast("BASE_ACTION_COUNTRY_FINISH");
		long end = System.currentTimeMillis();
		LogWriter.getInstance().debugWithTag(TAG, "prepare country data time take: "+(end-start));
	}
	
	@Override
	public void prepareCountryDataAsync() {
		// Returns at once; callers learn that the data is ready from the completion broadcast.
		ThreadPoolUtil.execute(new Runnable(){
			@Override
			public void run() {
				prepareCountryData();
			}
		});
	}
	
	/**
	 * 按拼音首字母排序，首字母相同时按名称排序
	 */
	private class CountryComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareCountries((CountryBean)lhs, (CountryBean)rhs);
		}
		
		/**
		 * Compares the pinyin initials as numbers first, then falls back to String.compareTo on
		 * the names. For example, initials 'A' and 'B' give -1 without the names being read.
		 */
		public int compareCountries(CountryBean lhs, CountryBean rhs) {
            if(AppUtil.isDebug())
	            LogWriter.getInstance().debugWithTag(TAG, "CountryComparator -> default letter :" + lhs.getPinyinInitial() + ", " + rhs.getPinyinInitial());
            
            return  lhs.getPinyinInitial() > rhs.getPinyinInitial() ? 1 : 
	            lhs.getPinyinInitial() < rhs.getPinyinInitial() ? -1 :
	            lhs.getName().compareTo(rhs.getName());
		}
	}
	
	/**
	 * 获取国家图标资源ID
	 */
	private int getIconResId(String abbreviation){
		// The parameter receives the whole field name, for example "icon_country_" plus the
		// abbreviation. getInt reads the static field, so its argument is ignored. A missing
		// drawable falls back to icon_country_cn.
		int res = -1;
		try{
			Field field = R.drawable.class.getField(abbreviation);
			res = field.getInt(field.getName());
		}catch (NoSuchFieldException | IllegalAccessException e) {
			res = R.drawable.icon_country_cn;
		}
		return res;
	}
	
	/**
	 * Matches the full "name(+code)" entry exactly, then retries with a leading underscore. Before
	 * preparation it builds a fresh bean from the raw arrays. After preparation it returns the
	 * prepared bean whose codeName matches, or null if that entry was skipped.
	 */
	public CountryBean findCountryByName(String name){
		CountryBean res = null;
		int index = countryNames.indexOf(name);
		if(index < 0)
			index = countryNames.indexOf("_"+name);
		
		if(index >= 0){
			if(!countries.isEmpty()){
				String codeName = countryNames.get(index);
				for(CountryBean c : countries){
					if(codeName.equals(c.getCodeName())){
						res = c;
						break;
					}
				}
			}else{
				res = buildCountry(index);
			}
		}
		return res;
	}
	
	public CountryBean findCountryByCode(int code){
		CountryBean res = null;
		// The cache is used only when it is non-empty and the code is not -1. Otherwise
		// indexOfCode scans the names, and null means no entry carries that code.
		if(countryByCode.size() != 0 && countryByCode.keySet().contains(code) && code != -1){
			res = countryByCode.get(code);
		}else{
			int index;
			if((index = indexOfCode(countryNames, String.valueOf(code))) == -1)
				return null;
			res = buildCountry(index);
		}
		return res;
	}
	
	public CountryBean findCountryByAbbreviation(String abbreviation){
		CountryBean res = null;
		// Matching is exact and case-sensitive, both in the cache and in indexOfExact. The
		// returned bean is built anew and is not the prepared instance.
		if(countryByAbbreviation.size() != 0 && countryByAbbreviation.keySet().contains(abbreviation)){
			res = countryByAbbreviation.get(abbreviation);
		}else{
			int index;
			if((index = indexOfExact(countryAbbreviations, abbreviation)) == -1)
				return null;
			res = buildCountry(index);
		}
		return res;
	}
	
	@Override
	public String getCountryNameByAbbreviation(String abbreviation){
		String name = null;
		if(countryByAbbreviation.size() != 0 && countryByAbbreviation.containsKey(abbreviation)){
			name = countryByAbbreviation.get(abbreviation).getName();
		}else{
			int index;
			if((index = indexOfExact(countryAbbreviations, abbreviation)) != -1){
				name = countryNames.get(index);
				if(!TextUtils.isEmpty(name) && name.contains("_"))
					name = name.replace("_", "");
				if(name.contains("("))
					name = name.substring(0,name.indexOf("("));
			}else{
				name = abbreviation;
			}
			
		}
		return name;
	}
	
	/**
	 * Strips the name the same way as getCountryNameByAbbreviation. An unknown code comes back as
	 * its decimal text, for example 999 gives "999".
	 */
	public String getCountryName(int code){
		String name = null;
		if(countryByCode.size() != 0 && countryByCode.containsKey(code)){
			name = countryByCode.get(code).getName();
		}else{
			int index;
			if((index = indexOfCode(countryNames, String.valueOf(code))) == -1){
				name = String.valueOf(code);
			}else{
				name = countryNames.get(index);
				if(!TextUtils.isEmpty(name) && name.contains("_"))
					name = name.replace("_", "");
				if(name.contains("("))
					name = name.substring(0,name.indexOf("("));
			}
			
		}
		return name;
	}
	
	/**
	 * Builds a standalone bean that is not added to any list or map. "Name(+86)" gives code 86 and
	 * name "Name".
	 */
	private CountryBean buildCountry(int index){
		CountryBean temp = new CountryBean();
		temp.setAbbreviation(countryAbbreviations.get(index));
		temp.setCodeName(countryNames.get(index));
		int res = getIconResId("icon_country_"+countryAbbreviations.get(index));
		temp.setResId(res);
		String string = countryNames.get(index);
		// Assumes the "name(+code)" format. A non-numeric code leaves the code unset; any other
		// shape throws from the array index.
		String codeStr = string.split("\\(|\\)")[1].substring(1);
		if(!TextUtils.isEmpty(codeStr) && StringUtil.isNumeric(codeStr)){
			temp.setCode(Integer.parseInt(codeStr));
		}
		String name = string.substring(0,string.indexOf("("));
		temp.setName(name);
		return temp;
	}
	
	/**
	 * contains() is only a fast pre-filter; the real test compares the digits after '+'. Searching
	 * "1" passes the pre-filter for "Name(+91)" but fails the exact test because "91" does not
	 * equal "1". The first exact match wins.
	 */
	private int indexOfCode(List<String> list, String code){
		int res = -1;
		for(int i=0; i<list.size(); i++){
			if(list.get(i).contains(code)){
				if(list.get(i).split("\\(|\\)")[1].substring(1).equals(code))
					return i;
			}
		}
		return res;
	}
	
	private int indexOfExact(List<String> list, String string){
		int res = -1;
		for(int i=0; i<list.size(); i++){
			if(list.get(i).equals(string))
				return i;
		}
		return res;
	}

	@Override
	public List<CountryBean> getPageList(int page){
		List<CountryBean> list;
		if(sortedCountries.size() >= pagesize * page){
			list = sortedCountries.subList(0, pagesize * page);
		}else{
			list = sortedCountries;
		}
			
		return list;
	}

	@Override
	public int getTotalPages(){
		int total;
		if(sortedCountries.size() % pagesize == 0)
			total = sortedCountries.size() / pagesize;
		else 
			total = sortedCountries.size() / pagesize + 1;
		return total;
	}

	@Override
	public List<CountryBean> getSortedCountries() {
		return sortedCountries;
	}
	
}
