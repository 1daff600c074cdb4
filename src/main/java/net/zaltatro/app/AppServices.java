/*
 * Static accessors return each lookup service through its class's getInstance call, typed as the
 * interface, so callers depend on CallLogProvider, ContactProvider, CountryStore and NameLookup
 * rather than the classes behind them; the contact provider comes from CallLogStoreProvider.
 */
package net.zaltatro.app;

import net.zaltatro.app.lookup.CallLogManager;
import net.zaltatro.app.lookup.CallLogProvider;
import net.zaltatro.app.lookup.ContactProvider;
import net.zaltatro.app.lookup.CallLogStoreProvider;
import net.zaltatro.app.lookup.CountryStore;
import net.zaltatro.app.lookup.CountryManager;
import net.zaltatro.app.lookup.NameLookup;
import net.zaltatro.app.lookup.DatabaseLookup;

/**
 * 各数据服务的统一访问入口
 */
public class AppServices {

	public static CallLogProvider getCallLogProvider() {
		return CallLogManager.getInstance();
	}

	public static ContactProvider getContactProvider() {
		return CallLogStoreProvider.getInstance();
	}

	public static CountryStore getCountryStore() {
		return CountryManager.getInstance();
	}

	public static NameLookup getNameLookup() {
		return DatabaseLookup.getInstance();
	}

}
