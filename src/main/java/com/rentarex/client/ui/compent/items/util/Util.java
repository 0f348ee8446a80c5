/*
 * Maps numeric question type, subtype and knowledge-point codes to display strings, and adds small
 * string, network and time helpers. A static initializer fills two lookup tables once, when the
 * class loads. type2Str, getTypes and getSubTypes read the ordered type table, and
 * knowledgeType2Str reads the knowledge table. Subtypes are numbered from 1, meaning array
 * position plus one, in both getSubTypes and Type.getDesc. countMatches builds on isEmptyString
 * and stringIndexOf.
 */
package com.rentarex.client.ui.compent.items.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Util {
	/**
	 * Kept sorted by code, so getTypes returns entries in ascending code order; each Type holds a
	 * name and an optional subtype list.
	 */
	private static TreeMap<Integer, Type> mTypes;
	private static HashMap<Integer, String> mKnowledgeTypes;
	static {
		mTypes = new TreeMap<Integer, Type>();
		mTypes.put(1, new Type("单选"));
		mTypes.put(2, new Type("完形填空"));
		mTypes.put(3, new Type("阅读理解"));
		mTypes.put(54, new Type("阅读与表达", new String[]{"问答式", "表格式", "判断式", "填空式",
				"混合式"}));
		mTypes.put(55, new Type("信息匹配", new String[]{"图文匹配", "文字匹配",
				"标题匹配"}));
		mTypes.put(56, new Type("短文7选5"));
		mTypes.put(57, new Type("对话7选5"));
		mTypes.put(58, new Type("补全短文"));
		mTypes.put(59, new Type("补全对话"));
		mTypes.put(60, new Type("首字母填空"));
		mTypes.put(61, new Type("适当形式填空", new String[] { "短文适当形式", "句子适当形式",
				"某类词的适当形式", "对话适当形式" }));
		mTypes.put(62, new Type("选词填空", new String[] { "短文选词填空", "句子选词填空",
				"单句选词填空" }));
		mTypes.put(63, new Type("短文改错"));
		mTypes.put(64, new Type("单句改错"));
		mTypes.put(65, new Type("语音题", new String[] { "主观题", "选择题" }));
		mTypes.put(66, new Type("按要求转换句型"));
		mTypes.put(67, new Type("按要求填空", new String[] { "单词类", "句子类" }));
		mTypes.put(68, new Type("英汉互译", new String[] { "全句中英互译", "根据中文提示完成句子",
				"单词短句英译汉", "翻译选择题" }));
		mTypes.put(69, new Type("单词拼写", new String[] { "单句首字母填空", "根据中文提示拼写单词",
				"根据句意拼写单词", "零碎的单词短语拼写" }));
		mTypes.put(70, new Type("排序题", new String[] { "连词成句", "连句成篇",
				"先连词成句再连句成篇" }));
		mTypes.put(71, new Type("句子结构题"));
		mTypes.put(72, new Type("句子成分题"));
		mTypes.put(73, new Type("问答类", new String[] { "问答类", "语法类", "词汇类" }));
		mTypes.put(74, new Type("用适当的某类词填空"));
		mTypes.put(100, new Type("作文"));
		mTypes.put(110, new Type("听力"));
		mKnowledgeTypes = new HashMap<Integer, String>();
		mKnowledgeTypes.put(2, "词汇与表达");
		mKnowledgeTypes.put(4, "词义辨析");
		mKnowledgeTypes.put(7, "话题");
		mKnowledgeTypes.put(9, "阅读题型");
		mKnowledgeTypes.put(10, "阅读体裁");
		mKnowledgeTypes.put(12, "含义辨析");
		mKnowledgeTypes.put(13, "情景对话");
		mKnowledgeTypes.put(14, "上下文联系");
		mKnowledgeTypes.put(15, "作文体裁");
		mKnowledgeTypes.put(31, "作文题型");
		mKnowledgeTypes.put(32, "作文话题");
		mKnowledgeTypes.put(40, "阅表话题");
		mKnowledgeTypes.put(41, "阅表体裁");
		mKnowledgeTypes.put(42, "阅表题型");
		mKnowledgeTypes.put(43, "阅表题型");
		mKnowledgeTypes.put(44, "阅表题型");
		mKnowledgeTypes.put(45, "阅表题型");
		mKnowledgeTypes.put(50, "短文话题");
		mKnowledgeTypes.put(51, "短文体裁");
		mKnowledgeTypes.put(60, "短文体裁");
		mKnowledgeTypes.put(70, "错误选项设置");
		mKnowledgeTypes.put(80, "体裁");
		mKnowledgeTypes.put(90, "体裁");
		mKnowledgeTypes.put(100, "命题类型");
		mKnowledgeTypes.put(999, "语法(词法)");
		mKnowledgeTypes.put(1000, "语法(句法)");
		mKnowledgeTypes.put(1001, "词汇");
		mKnowledgeTypes.put(1002, "某类词的用法");
		mKnowledgeTypes.put(1003, "完型题型");
		mKnowledgeTypes.put(1004, "考察类别");
		mKnowledgeTypes.put(1005, "语法");
		mKnowledgeTypes.put(1006, "语法");
		mKnowledgeTypes.put(1007, "考察某类词");
	}

	/**
	 * An unknown type code yields a fixed fallback string; otherwise Type.getDesc decides how the
	 * subtype is rendered.
	 */
	public static String type2Str(int type, int subtype) {
		if (!mTypes.containsKey(type))
			return "未知题目类型";
		return mTypes.get(type).getDesc(subtype);
	}

	public static String knowledgeType2Str(int knowledgetype) {
		if (!mKnowledgeTypes.containsKey(knowledgetype))
			return "未知知识点";
		return mKnowledgeTypes.get(knowledgetype);
	}

	public static TreeMap<Integer, String> getTypes() {
		TreeMap<Integer, String> types = new TreeMap<Integer, String>();
		for (Map.Entry<Integer, Type> type : mTypes.entrySet()) {
			types.put(type.getKey(), type.getValue().name);
		}
		return types;
	}

	/**
	 * Unknown codes and types without subtypes give an empty map; keys start at 1, so code 55
	 * gives keys 1 to 3 mapped to its three subtype labels.
	 */
	public static TreeMap<Integer, String> getSubTypes(int type) {
		TreeMap<Integer, String> subtypes = new TreeMap<Integer, String>();
		if (mTypes.containsKey(type)) {
			Type t = mTypes.get(type);
			for (int i = 0; i < t.subtypes.length; i++) {
				subtypes.put(i + 1, t.subtypes[i]);
			}
		}
		return subtypes;
	}

	static class Type {
		public String name;
		public String[] subtypes;

		public Type(String name) {
			// Uses an empty array rather than null, so getDesc and getSubTypes can read its length
			// safely.
			this(name, new String[] {});
		}

		public Type(String name, String[] subtypes) {
			this.name = name;
			this.subtypes = subtypes;
		}

		/**
		 * Subtype 1 on a type with no subtypes returns the bare name; any other out-of-range
		 * value, including 0 or negatives, appends a fixed suffix. For code 65 with subtype 2, the
		 * result is the name, a dash and subtypes[1].
		 */
		public String getDesc(int subtype) {
			if (subtypes.length == 0 && 1 == subtype) {
				return name;
			} else if (subtype > subtypes.length || subtype <= 0) {
				return name + "-未知子类型";
			} else {
				return name + "-" + subtypes[subtype - 1];
			}
		}
	}

	public static boolean isEmptyString(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * Throws NullPointerException if either argument is null; a start past the end returns -1.
	 */
	public static int stringIndexOf(CharSequence cs, CharSequence searchChar,
			int start) {
		return cs.toString().indexOf(searchChar.toString(), start);
	}

	/**
	 * Counts non-overlapping occurrences, because each search resumes just past the previous
	 * match: "aaaa" with "aa" counts 2, not 3.
	 */
	public static int countMatches(CharSequence str, CharSequence sub) {
		if (isEmptyString(str) || isEmptyString(sub)) {
			return 0;
		}
		int count = 0;
		int idx = 0;
		while ((idx = stringIndexOf(str, sub, idx)) != -1) {
			count++;
			idx += sub.length();
		}
		return count;
	}

	/**
	 * Returns false when there is no active network; the context must supply a ConnectivityManager
	 * for the cast to succeed.
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Formats milliseconds as zero-padded minutes:seconds and drops leftover milliseconds; for
	 * example, 125500 gives m=2 and s=5, so "02:05". More than 99 minutes prints with extra
	 * digits.
	 */
	public static String timeDuration2str(int timeLone) {
		int m = timeLone / 1000 / 60;
		int s = (timeLone - m * 60 * 1000) / 1000;
		return String.format("%02d:%02d", m, s);
	}
}
