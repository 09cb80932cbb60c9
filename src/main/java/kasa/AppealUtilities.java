/*
 * Shows, confirms and loads cashier messages through the API. Unexpected errors are shown to the
 * user rather than thrown.
 */
package kasa;

import taldelor.TaldelorAppeal;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import library.Nat;
import library.api.Api;
import library.api.ApiPckasa;
import library.api.ApiSql;
import library.api.RecordProcess;

import panels.PanelAppeal;
import panels.PanelMessageViewer;

import swing.TngSwing;

public final class AppealUtilities {
	private AppealUtilities() {
	}

	/**
	 * Synchronized so that two idle callbacks cannot both pass the checks and open two message
	 * panels.
	 */
	public static synchronized void onIdleAppealAndShow() {
		if (! KasaShare.isApi()) return;
		if (KasaShare.getPokladnik().isNobody()) return;

		if (PanelMessageViewer.isShowed() || PanelAppeal.isShowed()) return;

		Appeal appeal = TaldelorAppeal.getAppeal();
		if (appeal == null) return;
		// Throttles the popup with a 30 minute argument, so a pending message is not shown on
		// every idle tick.
		if (! TaldelorAppeal.stopwatchMsg.overMinutesAndStart(30)) return;

		PanelAppeal.runModal(appeal);
	}

	public static void confirm(Appeal appeal) {
		try {
			Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné potvrdiť správu")); //$NON-NLS-1$
			Pokladnik p = KasaShare.getPokladnik();
			String user = p.login;
			String name = p.getNameOrLogin();
			// The server is updated first, so if this call fails the message stays unconfirmed
			// locally.
			ApiPckasa.confirmAppeal(api, appeal.id, user);

			appeal.setConfirmed(user, name);
		} catch (Throwable t) {
			TngSwing.exceptionShow(t);
		}
	}

	/**
	 * Appends to the caller's list. If the query fails partway, rows already added stay in the
	 * list.
	 */
	public static void addAppeals(Api api, Date datum, List<Appeal> v) {
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("name", "appeals_day"); //$NON-NLS-1$ //$NON-NLS-2$
			params.put("folder", "pckasa"); //$NON-NLS-1$ //$NON-NLS-2$
			params.put("kasa", KasaShare.config.kasaKod); //$NON-NLS-1$
			params.put("day", ApiSql.getDateOnlyForScript(datum)); //$NON-NLS-1$

			RecordProcess r = (count, row, values) -> {
				Appeal a = new Appeal(values);
				if (a.readUser != null && a.readName == null) {
					// doplni meno pokladnika z lokalnej databazy
					a.readName = readFullNamePokladnik(a.readUser);
				}
				v.add(a);
			};
			ApiSql.select(api, params, r);
		} catch (Throwable t) {
			TngSwing.exceptionShow(t);
		}
	}

	/**
	 * Returns null for an empty login and the login itself when the local lookup throws.
	 */
	public static String readFullNamePokladnik(String login) {
		if (login == null || login.length() == 0) return null;
		try {
			return Pokladnik.loadByLogin(KasaShare.connectionLocal, login).meno;
		} catch (Throwable t) {
			return login;
		}
	}
}
