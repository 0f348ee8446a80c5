/*
 * Checks that a role-2 user parsed with an empty teachers object still yields a non-null guest
 * from toGuest.
 */
package com.rentarex.client.model;

import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
	@Test
	public void studentWithoutParentsIsReadAsAGuest() throws Exception {
		User user = User.parseUser(new JSONObject("{role:2,username:'s',name:'S',email:'',teachers:{}}"));
		assertNotNull(user.toGuest());
	}
}
