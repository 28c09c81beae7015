package com.fensano.zainar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void sectionLettersComeFromThePinyinOfTheName() {
		assertEquals("Z", StringUtil.setLetters("张三"));
		assertEquals("B", StringUtil.setLetters("bob"));
		assertEquals("#", StringUtil.setLetters("123"));
		assertEquals("#", StringUtil.setLetters(""));
		assertEquals("ZS", StringUtil.getPinYinHeadChar("张三"));
	}

	@Test
	public void timesGoBetweenUtcAndLocal() {
		// the build runs the tests in Asia/Shanghai (UTC+8)
		assertEquals("2016-05-01 02:30:00", StringUtil.changeTimeZoneStrToUTC("2016-05-01 10:30:00"));
		assertEquals("2016年05月01日 10:30", StringUtil.changeTimeZoneUTCToLocal("2016-05-01 02:30:00"));
		assertEquals("2016年05月01日 10:30", StringUtil.changeTimeZoneUTCToLocal("2016-05-01T02:30:00"));
		assertEquals("not a time", StringUtil.changeTimeZoneStrToUTC("not a time"));
	}

	@Test
	public void passwordsAreSentAsLowerCaseMd5() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtil.MD5("123456"));
		assertTrue(StringUtil.isTrimBlank("  "));
		assertFalse(StringUtil.isBlank(" "));
	}
}
