package com.quadelor.jbusiness;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The VBScript functions that converted tasks call: Mid and String. */
public class OldTest {

	@Test(timeout = 10000)
	public void midEString() {
		assertEquals("cd", Old.mid("abcdef", 3, 2));
		assertEquals("ababab", Old.string(3, "ab"));
	}
}
