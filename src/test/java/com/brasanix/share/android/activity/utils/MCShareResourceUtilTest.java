/*
 * Checks that MCShareResourceUtil.getR finds a resource id from its type and name at run time. A
 * known name gives a nonzero id whose string the context can read, and an unknown name gives 0.
 */
package com.brasanix.share.android.activity.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MCShareResourceUtilTest {

	@Test
	public void findsResourcesByNameAtRunTime() {
		Context context = RuntimeEnvironment.getApplication();
		int id = MCShareResourceUtil.getR(context, "string", "mc_discuz_base_request_url");
		// Zero would mean the lookup failed, as the last assertion shows for an unknown name.
		assertNotEquals(0, id);
		// The id resolves to the base request URL set in the test build's resources.
		assertEquals("http://127.0.0.1:18080/", context.getString(id));
		assertEquals(0, MCShareResourceUtil.getR(context, "string", "no_such_name"));
	}
}
