package com.brasanix.forum.android.service;

/**
 * Asks the pay-state host whether this forum has paid, which decides whether the "powered by"
 * line is shown.
 */
public interface PayStateService {

	/**
	 * Asks the pay state of the forum and stores it (SharedPreferencesDB.setPayStatePowerBy):
	 * true only for a forum the host reports as paid; unpaid, or no answer, stores false, so the
	 * "powered by" line stays.
	 */
	public void controll(String forumKey);
}
