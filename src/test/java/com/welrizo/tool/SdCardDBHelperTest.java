/*
 * Runs save, overwrite, update, delete and upgrade in sequence against the singleton
 * SdCardDBHelper. Counts are taken relative to the size found at the start, so rows already stored
 * don't affect the assertions.
 */
package com.welrizo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrizo.entity.NamePwd;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdCardDBHelperTest {

	@Test
	public void accountsAreSavedUpdatedListedAndDeleted() throws Exception {
		SdCardDBHelper db = SdCardDBHelper.getInstance(RuntimeEnvironment.getApplication());
		int before = db.getAllAccountInfo().size();
		db.saveAccountInfo("alice", "secret1");
		// The short sleeps give each save a distinct time; the test expects the most recent save
		// to be listed first and returned as the last account.
		Thread.sleep(5);
		db.saveAccountInfo("bob", "secret2");
		Thread.sleep(5);
		// Saving an existing name again replaces its row, so three saves add only two rows, and
		// the first row holds the newest password.
		db.saveAccountInfo("alice", "secret3");

		List<NamePwd> all = db.getAllAccountInfo();
		assertEquals(before + 2, all.size());
		assertEquals("alice", all.get(0).getName());
		assertEquals("secret3", all.get(0).getPwd());
		assertEquals("alice", db.getLastAccountInfo().getName());
		assertEquals("bob", db.getAccountInfo("bob").getName());

		db.updateAccountPwd(new NamePwd("bob", "secret4"));
		assertEquals("secret4", db.getAccountInfo("bob").getPwd());

		db.deleteAccountInfo("bob");
		assertNull(db.getAccountInfo("bob"));
		assertEquals(before + 1, db.getAllAccountInfo().size());

		// An upgrade from version 1 to 2 is expected to leave no accounts.
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		assertEquals(0, db.getAllAccountInfo().size());
	}
}
