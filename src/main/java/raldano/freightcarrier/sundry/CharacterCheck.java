/*
 * Static checks on typed-in text: spaces, mobile numbers, email shape, matching passwords and
 * null-like strings.
 */
package raldano.freightcarrier.sundry;

public class CharacterCheck {

	static String[] emailSuffix = { "@163.com", "@126.com", "@sina.com",
			"@sohu.com", "@qq.com", "@sogou.com", "@gmail.com", "@yahoo.com" };

	/* 检测输入字符中是否有空格 */
	public static boolean hasBlankCharacter(String blankCheckStr) {
		// Only the plain space counts; tabs and other whitespace pass.
		char[] checkBlankCharAry = blankCheckStr.toCharArray();

		for (int i = 0; i < checkBlankCharAry.length; i++) {
			if (checkBlankCharAry[i] == ' ') {
				return true;
			}
		}
		return false;
	}

	/* 是否为手机号码 */
	public static boolean isPhone(String phoneCheckStr) {

		boolean phoneLegal = false;

		// Accepts exactly 11 characters: a leading '1' followed by ten digits. "1" plus ten zeros
		// passes, and a 10-character string fails.
		if (phoneCheckStr.length() == 11) {
			char[] checkPhoneCharAry = phoneCheckStr.toCharArray();
			if (checkPhoneCharAry[0] == '1') {
				for (int j = 1; j < checkPhoneCharAry.length; j++) {
					if (!Character
							.isDigit(checkPhoneCharAry[j])) {
						return phoneLegal;
					}
				}
				phoneLegal = true;
			}
		}
		return phoneLegal;
	}

	/* 是否为邮箱 */
	public static boolean isEmail(String emailCheckStr) {

		boolean emailLegal = false;

		if (emailCheckStr.length() >= 5) {
			char[] checkEmailCharAry = emailCheckStr.toCharArray();
			int checkEmailCharAtIndex = -1;
			int checkEmailCharDotIndex = -1;
			if (checkEmailCharAry[0] != '@' && checkEmailCharAry[0] != '.') {
				for (int j = 1; j < checkEmailCharAry.length; j++) {
					if (checkEmailCharAry[j] == '@') {
						checkEmailCharAtIndex = j;
					}
					if (checkEmailCharAry[j] == '.') {
						checkEmailCharDotIndex = j;
					}
				}
				if (checkEmailCharAtIndex != -1
						&& checkEmailCharAtIndex <= checkEmailCharAry.length - 3
						&& checkEmailCharDotIndex != -1
						&& checkEmailCharDotIndex <= checkEmailCharAry.length - 1) {
					emailLegal = true;
				}
			}
		}
		return emailLegal;
	}

	/* 密码确认 */
	public static boolean passwordCheck(String password1, String password2) {
		return !isNull(password1) && !isNull(password2)
				&& password1.equals(password2);
	}

	/* 是否为Null */
	public static boolean isNull(String str) {
		// The text null, bare or in quotes, also counts as missing.
		return str == null || str.equals("") || str.equals("null")
				|| str.equals("\"null\"");
	}

}
