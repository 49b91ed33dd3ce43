// Stand-in for the app's backend (the hosts of core.api.ApiEndpoints); see StubServer and the README.
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in backend: in-memory tables of rows (maps). Each row gets an "id" from one
 * sequence and a unique, increasing "create_time" (one second apart at least), so that the app's
 * create_time and id cursors page exactly. Callers hold the store's lock.
 */
final class Store {

	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private long seq = 10000;
	private long clock;

	String next() {
		return String.valueOf(++seq);
	}

	/** Now, but never the same second twice. */
	String stamp() {
		long now = System.currentTimeMillis() / 1000;
		clock = Math.max(now, clock + 1);
		return fmt(clock * 1000);
	}

	static String fmt(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static long parse(String dt) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dt).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	Map<String, Object> add(String table, Object... kv) {
		Map<String, Object> row = Json.o("id", next(), "create_time", stamp());
		row.putAll(Json.o(kv));
		table(table).add(row);
		return row;
	}

	/** Rows matching every key/value pair (compared as text), newest first. */
	List<Map<String, Object>> all(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> t = table(table);
		for (int i = t.size() - 1; i >= 0; i--) {
			if (matches(t.get(i), kv)) {
				out.add(t.get(i));
			}
		}
		return out;
	}

	Map<String, Object> one(String table, Object... kv) {
		List<Map<String, Object>> l = all(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	int remove(String table, Object... kv) {
		List<Map<String, Object>> t = table(table);
		int n = 0;
		for (int i = t.size() - 1; i >= 0; i--) {
			if (matches(t.get(i), kv)) {
				t.remove(i);
				n++;
			}
		}
		return n;
	}

	private static boolean matches(Map<String, Object> row, Object[] kv) {
		for (int i = 0; i < kv.length; i += 2) {
			if (!String.valueOf(kv[i + 1]).equals(s(row, (String) kv[i]))) {
				return false;
			}
		}
		return true;
	}

	static String s(Map<String, Object> row, String k) {
		Object v = row == null ? null : row.get(k);
		return v == null ? "" : String.valueOf(v);
	}

	static long l(Map<String, Object> row, String k) {
		try {
			return (long) Double.parseDouble(s(row, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double d(Map<String, Object> row, String k) {
		try {
			return Double.parseDouble(s(row, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Rows after a cursor (newest first): those whose field is below it, numerically when both are numbers. */
	static List<Map<String, Object>> after(List<Map<String, Object>> rows, String field, String cursor, int number) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			if (out.size() >= (number <= 0 ? 20 : number)) {
				break;
			}
			if (cursor == null || cursor.isEmpty() || compare(s(r, field), cursor) < 0) {
				out.add(r);
			}
		}
		return out;
	}

	static <T> List<T> slice(List<T> rows, int start, int number) {
		List<T> out = new ArrayList<T>();
		for (int i = Math.max(0, start); i < rows.size() && out.size() < (number <= 0 ? 20 : number); i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}

/** A small JSON writer. In strings '%' and '+' are written as unicode escapes, so the app's urlDecode changes nothing. */
final class Json {

	private Json() {
	}

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				str(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<Object>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof Double || v instanceof Float) {
			sb.append(new BigDecimal(((Number) v).doubleValue()).setScale(6, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			str(sb, String.valueOf(v));
		}
	}

	private static void str(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '%' || c == '+') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	/** The quoted strings or bare numbers of a flat JSON array such as ["1","2"] or [1, 2]. */
	static List<String> items(String array) {
		List<String> out = new ArrayList<String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(-?\\d+)").matcher(array == null ? "" : array);
		while (m.find()) {
			out.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		return out;
	}
}
