/*
 * Stand-in for the SMS billing service (the operator's paid-SMS gateway), which can't be had here.
 * It always answers unpaid. Only a test's own call to payNextCharge() makes it answer paid, once.
 */
public final class SmsBilling {
	private static boolean payNext;

	/** Asks the service to charge for an item; true when paid. */
	public static boolean charge(int item) {
		boolean paid = payNext;
		payNext = false;
		return paid;
	}

	/** For tests only: the next charge answers paid. */
	static void payNextCharge() {
		payNext = true;
	}
}
