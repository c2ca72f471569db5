package neoe.textfrog.interprete;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection helpers that read and write declared fields by name, making private fields accessible
 * on first use.
 */
public class BeanUtil {

	public static Object getObject(Object bean, String name) throws Exception {
		// getDeclaredField sees only fields declared on the runtime class itself, so an inherited
		// field throws NoSuchFieldException.
		Field f = bean.getClass().getDeclaredField(name);
		if (!f.canAccess(bean)) {
			f.setAccessible(true);
		}
		return f.get(bean);
	}

	public static Object getStaticObject(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		if (!f.canAccess(null)) {
			f.setAccessible(true);
		}
		return f.get(null);
	}

	/**
	 * put a value to object's field. a Number value is converted when the field
	 * is of type int
	 */
	public static void setField(Object bean, String name, Object value) throws Exception {
		Field f = bean.getClass().getDeclaredField(name);
		if (!f.canAccess(bean)) {
			f.setAccessible(true);
		}
		// Only int fields get Number narrowing, so a Long value becomes an int here, while a long
		// or float field needs a value of exactly that boxed type.
		if (f.getType() == int.class) {
			int n = ((Number) value).intValue();
			f.set(bean, n);
		} else {
			f.set(bean, value);
		}

	}

	public static List getFieldList(List list, String field) throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		List res = new ArrayList<>();
		if (list == null || list.size() <= 0) {
			return res;
		}
		// The field is looked up once on the first element, so every element must be of that same
		// class or get() throws.
		Field f = list.get(0).getClass().getDeclaredField(field);
		if (!f.isAccessible()) {
			f.setAccessible(true);
		}
		for (int i = 0; i < list.size(); i++) {
			Object v = list.get(i);
			res.add(f.get(v));
		}
		return res;

	}

	/**
	 * put sub_list into list according to each object's key value.
	 * 
	 * @param list
	 *            the parent list
	 * @param subList
	 *            the elements to distribute into the parents
	 * @param parentKeyField
	 *            the key of the list element, for find the parent
	 * @param subKeyField
	 *            sub element key, for find the parent also
	 * @param childListField
	 *            where to put the sub lsit: the field of parent element
	 *            contains the sub list
	 * @throws Exception
	 */
	public static void setSubList(List list, List subList, String parentKeyField, String subKeyField,
			String childListField) throws Exception {
		if (subList == null || subList.size() <= 0) {
			return;
		}
		if (list == null || list.size() <= 0) {
			return;
		}

		// Maps each parent key to its parent; with duplicate keys the later parent wins, so
		// children go only to the last one.
		List keys = getFieldList(list, parentKeyField);// list's keys
		Map parentByKey = new HashMap();
		for (int i = 0; i < keys.size(); i++) {
			Object key = keys.get(i);
			parentByKey.put(key, list.get(i));
		}

		Field pf = subList.get(0).getClass().getDeclaredField(subKeyField);
		if (!pf.isAccessible()) {
			pf.setAccessible(true);
		}

		Field cf = list.get(0).getClass().getDeclaredField(childListField);
		if (!cf.isAccessible()) {
			cf.setAccessible(true);
		}
		int n1 = subList.size();
		for (int i = 0; i < n1; i++) {
			Object subElem = subList.get(i);
			Object pv = pf.get(subElem);
			// A child whose key matches no parent is logged and skipped, not treated as an error.
			Object parent = parentByKey.get(pv);
			if (parent == null) {
				System.out.println("[w]cannot find pfn=" + pv);
				continue;
			}
			List lst = (List) cf.get(parent);
			// A null child list is created on demand and stored back, so parents need not start
			// with an empty list.
			if (lst == null) {
				lst = new ArrayList();
				lst.add(subElem);
				cf.set(parent, lst);
			} else {
				lst.add(subElem);
			}
		}

	}

	/**
	 * Builds key to element; an empty or null list gives an empty map, and duplicate keys keep the
	 * last element.
	 */
	public static Map makeMap(List list, String parentKeyField)
			throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
		Map map = new HashMap();
		if (list == null || list.size() <= 0) {
			return map;
		}
		Field f = list.get(0).getClass().getDeclaredField(parentKeyField);
		if (!f.isAccessible()) {
			f.setAccessible(true);
		}
		for (int i = 0; i < list.size(); i++) {
			Object v = list.get(i);
			map.put(f.get(v), v);
		}
		return map;
	}
}
