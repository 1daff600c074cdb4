package net.zaltatro.app.io;

/**
 * 拼音工具类
 */
public class PinyinUtils {

	/** singleton */
	private static volatile PinyinUtils instance;

	/**
	 * The conversion set-up runs once, when the singleton is first created.
	 */
	private PinyinUtils() {
		// 初始化拼音转换
		com.github.promeg.pinyinhelper.Pinyin.init(com.github.promeg.pinyinhelper.Pinyin.newConfig());
	}

	/** 外部获取单例对象的方法 */
	public static PinyinUtils getInstance() {
		if (instance == null) {
			synchronized (PinyinUtils.class) {
				if (instance == null) {
					instance = new PinyinUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * 将指定的汉字转换成拼音
	 *
	 * @param c 待转换的汉字(Character类型)
	 * @return 返回该汉字的拼音
	 */
	public String toPinyin(char c) {
		return com.github.promeg.pinyinhelper.Pinyin.toPinyin(c);
	}

	/**
	 * 获取指定汉字的第一个字母
	 *
	 * @param c 待转换的汉字(Character类型)
	 * @return 返回该汉字拼音首字母，无拼音时返回原字符
	 */
	public char toFirstPinyinChar(char c) {
		char pinyinChar;
		String pinyinStr = toPinyin(c);
		// A null or empty result falls back to c itself, so characters without pinyin pass through
		// unchanged.
		if ((pinyinStr != null) && !pinyinStr.equals("")) {
			pinyinChar = pinyinStr.charAt(0);
		} else { // 无拼音时返回原字符
			pinyinChar = c;
		}
		return pinyinChar;
	}

	/**
	 * 将指定字符串中的汉字转换成紧缩拼音
	 *
	 * @param str 待转换拼音的指定字符串
	 * @return 返回不带分隔符的拼音
	 */
	public String toCompactPinyin(String str) {
		return com.github.promeg.pinyinhelper.Pinyin.toPinyin(str, "");
	}

	/**
	 * 将指定的字符串转换成每个字符的拼音首字母
	 *
	 * @param str 待转换的汉字字符串
	 * @return 返回由拼音首字母组成的字符串
	 */
	public String toPinyinString(String str) {
		StringBuilder sb = new StringBuilder();
		// The output has one character per input char, and "" gives "", so callers using charAt(0)
		// need non-empty input.
		for (int i = 0; i < str.length(); i++) {
			sb.append(toFirstPinyinChar(str.charAt(i)));
		}
		return sb.toString();
	}

}
