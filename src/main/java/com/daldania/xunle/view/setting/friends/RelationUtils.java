package com.daldania.xunle.view.setting.friends;

import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.TwoPerson;
import com.daldania.xunle.model.TwoVisitor;
import com.daldania.xunle.model.Visitor;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Helpers for friend lists. A person's index string is the grouping key for alphabet bars, group
 * labels and section positions.
 */
public class RelationUtils {
	/**
	 * the method to get the only Letter list 
	 */
	public static String[] listRemoveLike(List<Person> listdata) {
		// Returns null, not an empty array, for null or empty input.
		if (listdata == null||listdata.size()==0) {
			return null;
		}
		List<String> listOnly = new ArrayList<String>();
		Set<String> set = new HashSet<String>();
		Iterator<Person> its = listdata.iterator();
		while (its.hasNext()) {
			Person item = its.next();
			// HashSet.add returns false for a repeat, so each index is kept once before sorting.
			if (set.add(item.getIndex())) {
				listOnly.add(item.getIndex());
			}
		}
		listOnly = listStringSort(listOnly);
		String[] strArray = new String[listOnly.size()];
		listOnly.toArray(strArray);
		return strArray;
	}

	/**
	 * Alphabet order, according to the need to modify ascending, descending..
	 * @param list
	 * @return the sorted list
	 */
	public static List<String> listStringSort(List<String> list) {
		// Sorts the given list in place and returns the same instance. The comparison ignores
		// case.
		Collections.sort(list, new Comparator<String>() {
			public int compare(String lhs, String rhs) {
				String pinyin1 = lhs;
				String pinyin2 = rhs;
				return pinyin1.compareToIgnoreCase(pinyin2);
			}
		});
		return list;
	}
	/**
	 *  Alphabet order, according to the need to modify ascending, descending..
	 * @param listdata
	 * @return the sorted list
	 */
	public static List<Person> listPersonSort(List<Person> listdata) {
		// Sorts the caller's list in place. A null index makes compareToIgnoreCase throw
		// NullPointerException.
		Collections.sort(listdata, new Comparator<Person>() {
			public int compare(Person lhs, Person rhs) {
				String pinyin1 = lhs.getIndex();
				String pinyin2 = rhs.getIndex();
				return pinyin1.compareToIgnoreCase(pinyin2);
			}
		});
		return listdata;
	}
	/**
	 * Alphabet order, according to the need to modify ascending, descending..
	 * @param listdata
	 * @return the sorted list
	 */
	public static List<FriendsGroupInfo> listFriendsSort(List<FriendsGroupInfo> listdata) {
		Collections.sort(listdata, new Comparator<FriendsGroupInfo>() {
			public int compare(FriendsGroupInfo lhs, FriendsGroupInfo rhs) {
				String pinyin1 = lhs.getPerson().getIndex();
				String pinyin2 = rhs.getPerson().getIndex();
				return pinyin1.compareToIgnoreCase(pinyin2);
			}
		});
		return listdata;
	}
	/**
	 * The Module needs to show label information
	 * @param listdata
	 * @return
	 */
	public static List<FriendsGroupInfo> separateList(List<FriendsGroupInfo> listdata) {
		// Expects input already sorted by index. Before each run of equal indexes it inserts a
		// label item (data type 2, title = index). Example: A,A,B gives label A, A, A, label B, B.
		// The runs are split with a case-sensitive equals. Null input gives an empty list.
		List<FriendsGroupInfo> mListCrent = new ArrayList<FriendsGroupInfo>();
		if (listdata!=null) {
			for (int i = 0; i < listdata.size(); i++) {
				FriendsGroupInfo txSubInfo = listdata.get(i);
				if (i>0) {
					FriendsGroupInfo txInfo = listdata.get(i-1);
					if (txSubInfo.getPerson().getIndex().equals(txInfo.getPerson().getIndex())) {
						mListCrent.add(txSubInfo);
					}else {
						//添加一个新的数据行
						//添加label
						FriendsGroupInfo txLabel = new FriendsGroupInfo();
						txLabel.setDataType(2);
						txLabel.setTitle(txSubInfo.getPerson().getIndex());
						mListCrent.add(txLabel);
						//添加subitem
						mListCrent.add(txSubInfo);
					}
				}else {
					//添加label
					FriendsGroupInfo txLabel = new FriendsGroupInfo();
					txLabel.setDataType(2);
					txLabel.setTitle(txSubInfo.getPerson().getIndex());
					mListCrent.add(txLabel);
					//添加subitem
					mListCrent.add(txSubInfo);
				}
			}
		}
		return mListCrent;
	}
	/**
	 * According to the list and index array back to each item in the list of arrays corresponding to the first position.
	 * @param index
	 * @param listdata
	 * @return
	 */
	public static HashMap<String,Integer> getIndexPostion(String[] index,List<Person> listdata) {
		// Maps each letter to the first position in listdata whose index matches it, ignoring
		// case. Letters with no match get no key. Keys keep the case used in the index array.
		HashMap<String,Integer> hashMap = new HashMap<String, Integer>();
		//遍历索引数据   尽量遍历少的数据
		for (int i = 0; i < index.length; i++) {
			//遍历 listdata 数据 查找索引的下标数值
			for (int j = 0; j < listdata.size(); j++) {
				if (listdata.get(j).getIndex().equalsIgnoreCase(index[i].toUpperCase())) {
					hashMap.put(index[i], j);
					break;
				}
			}
		}
		return hashMap;
	}
	/**
	 * According to the list and index array inverse list each item corresponds to the position of the array
	 * @param index
	 * @param listdata
	 * @return
	 */
	public static HashMap<String,Integer> getIndexFriendsPostion(String[] index,List<FriendsGroupInfo> listdata) {
		// Positions are into listdata exactly as passed, so they match only the list the adapter
		// shows.
		HashMap<String,Integer> hashMap = new HashMap<String, Integer>();
		//遍历索引数据   尽量遍历少的数据
		for (int i = 0; i < index.length; i++) {
			//遍历 listdata 数据 查找索引的下标数值
			for (int j = 0; j < listdata.size(); j++) {
				if (listdata.get(j).getPerson().getIndex().equalsIgnoreCase(index[i].toUpperCase())) {
					hashMap.put(index[i], j);
					break;
				}
			}
		}
		return hashMap;
	}
	/**
	 * Get the only index string array; de-weight operation
	 * @param listdata
	 * @return
	 */
	public static String[] listRemoveFriendsLike(List<FriendsGroupInfo> listdata) {
		// Returns null for null or empty input; otherwise unique indexes in case-insensitive
		// order.
		if (listdata == null||listdata.size()==0) {
			return null;
		}
		List<String> listOnly = new ArrayList<String>();
		Set<String> set = new HashSet<String>();
		Iterator<FriendsGroupInfo> its = listdata.iterator();
		while (its.hasNext()) {
			FriendsGroupInfo item = its.next();
			if (set.add(item.getPerson().getIndex())) {
				listOnly.add(item.getPerson().getIndex());
			}
		}
		listOnly = listStringSort(listOnly);
		String[] strArray = new String[listOnly.size()];
		listOnly.toArray(strArray);
		return strArray;
	}
	/**
	 * Showing the user avatar
	 * @param imageView
	 * @param uid
	 * @param imageurl
	 */
	public static void showRelationAvatar(ImageView imageView,String uid,String imageurl){
		String resultUrl = ImageUrlUtil.getAvatarUrl150(uid, imageurl);
		// The view's tag holds the URL requested for it.
		imageView.setTag(resultUrl);
		ImageLoader.getInstance().displayWithPlaceholder(resultUrl,imageView,R.drawable.avatar_default);
	}
	/**
	 * The algorithm in each OBJECT list for two 2，The last one is for 1 when the second item is NULL
	 * @param listdata
	 * @return
	 */
	public static ArrayList<TwoPerson> getTwoPersonListByPersonList(List<Person> listdata){
		// Pairs consecutive persons: [a,b,c] gives (a,b),(c,null). Empty input gives an empty
		// list.
		ArrayList<TwoPerson> txList = new ArrayList<TwoPerson>();
		TwoPerson twoPerson = null;
		for (int i = 0; i < listdata.size(); i++) {
			if (i%2==0) {
				twoPerson = new TwoPerson();
				twoPerson.setFirst(listdata.get(i));
				if (i==listdata.size()-1) {
					twoPerson.setSecond(null);
					txList.add(twoPerson);
				}
			}else {
				twoPerson.setSecond(listdata.get(i));
				txList.add(twoPerson);
			}
		}
		return txList;
	}
	/**
	 * In each algorithm TwoVisitor list object is 2, the last one is an object when the second one is NULL
	 * @param list
	 * @return
	 */
	public static ArrayList<TwoVisitor> getTwoVisitorListByVisitorList(List<Visitor> list){
		ArrayList<TwoVisitor> txList = new ArrayList<TwoVisitor>();
		TwoVisitor twoVisitor = null;
		// Any exception, including a null list, is printed and the pairs built so far are
		// returned.
		try {
			for (int i = 0; i < list.size(); i++) {
				if (i%2==0) {
					twoVisitor = new TwoVisitor();
					twoVisitor.setFirstVisitor(list.get(i));
					if (i==list.size()-1) {
						twoVisitor.setSecondVisitor(null);
						txList.add(twoVisitor);
					}
				}else {
					twoVisitor.setSecondVisitor(list.get(i));
					txList.add(twoVisitor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return txList;
	}
	/**
	 * Pairs only data type 0 items with a person; labels are skipped. cuIndex counts the persons
	 * kept, so pairing follows kept items rather than i. A lone trailing person is added only when
	 * it is the last element of listdata.
	 */
	public static ArrayList<TwoPerson> getTwoFriendsListByFriendsList(List<FriendsGroupInfo> listdata){
		ArrayList<TwoPerson> txList = new ArrayList<TwoPerson>();
		TwoPerson twoPerson = null;
		int cuIndex = 0;
		for (int i = 0; i < listdata.size(); i++) {
			if (cuIndex%2==0) {
				twoPerson = new TwoPerson();
				if (listdata.get(i).getDataType() == 0) {
					if (listdata.get(i).getPerson()!=null) {
						twoPerson.setFirst(listdata.get(i).getPerson());
						if (i==listdata.size()-1) {
							twoPerson.setSecond(null);
							txList.add(twoPerson);
						}
						cuIndex++;
					}
				}
			}else {
				if (listdata.get(i).getDataType() == 0) {
					if (listdata.get(i).getPerson()!=null) {
						twoPerson.setSecond(listdata.get(i).getPerson());
						txList.add(twoPerson);
						cuIndex++;
					}
				}
			}
		}
		return txList;
	}
}
