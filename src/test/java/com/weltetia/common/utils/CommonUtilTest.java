/*
 * Pins which inputs CommonUtil's email, username and password checks accept or reject, and what
 * formatForMoney returns for numbers, other text and null.
 */
package com.weltetia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks of the login, register and address forms, and the money shown on the screens. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void formValidatorsAcceptWhatTheFormsAllowAndNothingElse() {
		assertTrue(CommonUtil.checkEmailWithSuffix("li.ming_1@mail.example.cn"));
		assertFalse(CommonUtil.checkEmailWithSuffix("liming@example"));
		assertFalse(CommonUtil.checkEmailWithSuffix("li ming@example.com"));
		assertFalse(CommonUtil.checkEmailWithSuffix("@example.com"));
		// A null address is rejected rather than throwing.
		assertFalse(CommonUtil.checkEmailWithSuffix(null));

		assertTrue(CommonUtil.checkUsername("小明_ming-01"));
		assertFalse(CommonUtil.checkUsername("xiao ming"));
		assertFalse(CommonUtil.checkUsername("ming@1"));
		assertFalse(CommonUtil.checkUsername(""));
		// length in characters, both bounds included
		assertTrue(CommonUtil.checkUsername("小明小明", 4, 20));
		// "小明" is two characters, below the minimum of 4, while 20 Latin letters pass and 21 fail.
		assertFalse(CommonUtil.checkUsername("小明", 4, 20));
		assertTrue(CommonUtil.checkUsername("abcdefghijklmnopqrst", 4, 20));
		assertFalse(CommonUtil.checkUsername("abcdefghijklmnopqrstu", 4, 20));

		assertTrue(CommonUtil.checkPassword("a1!~Z9", 6, 20));
		assertFalse(CommonUtil.checkPassword("a1!~Z", 6, 20));
		assertFalse(CommonUtil.checkPassword("abc 123", 6, 20));
		// Chinese characters are refused in a password even though eight characters fit the 6–20
		// length.
		assertFalse(CommonUtil.checkPassword("密码123456", 6, 20));
		assertFalse(CommonUtil.checkPassword(null, 6, 20));
	}

	@Test
	public void moneyHasTwoDecimalsAndOtherTextIsLeftAsItIs() {
		assertEquals("5.00", CommonUtil.formatForMoney("5"));
		assertEquals("99.90", CommonUtil.formatForMoney("99.9"));
		assertEquals("1999.00", CommonUtil.formatForMoney("1999.00"));
		// Rounded to the cent: 0.049 becomes 0.05.
		assertEquals("0.05", CommonUtil.formatForMoney("0.049"));
		assertEquals("12345.60", CommonUtil.formatForMoney("12345.6"));
		// Text that is not a number comes back unchanged, and null comes back as null.
		assertEquals("免费", CommonUtil.formatForMoney("免费"));
		assertNull(CommonUtil.formatForMoney(null));
	}
}
