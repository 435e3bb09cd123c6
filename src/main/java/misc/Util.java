package misc;

public class Util {
	/**
	 * Returns the constant of defaultValue's enum whose name is name, or defaultValue when there
	 * is none.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> T toEnum(String name, T defaultValue) {
		// A null or unknown name, or a null defaultValue, returns defaultValue.
		try {
			return (T)Enum.valueOf(((Enum)defaultValue).getDeclaringClass(), name);
		} catch (Exception e) {}
		return defaultValue;
	}
}
