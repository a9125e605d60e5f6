/*
 * Prints one translation of a message id from the compiled Messages catalogs through
 * gettext-commons. The singular or plural form, with or without a context, is chosen by how many
 * arguments are given.
 */
import java.util.Locale;
import java.util.ResourceBundle;

import org.xnap.commons.i18n.I18n;

// An example caller: prints one translation from the built catalogs through gettext-commons.
public class Translate {
	public static void main(String[] args) {
		boolean inContext = args.length > 1 && args[1].equals("-c");
		// With -c the arguments are LOCALE -c CONTEXT MSGID, so the msgid sits at index 3; without
		// it, at index 1.
		int msgid = inContext ? 3 : 1;
		if (args.length != msgid + 1 && args.length != msgid + 3) {
			System.err.println("usage: Translate LOCALE [-c CONTEXT] MSGID [MSGID_PLURAL N]");
			System.exit(2);
		}
		I18n i18n = new I18n(ResourceBundle.getBundle("Messages", Locale.forLanguageTag(args[0]),
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_CLASS)));
		if (args.length == msgid + 1)
			System.out.println(inContext ? i18n.trc(args[2], args[msgid]) : i18n.tr(args[msgid]));
		else {
			long n = Long.parseLong(args[msgid + 2]);
			// n is passed twice: once to choose the plural form and once as the argument formatted
			// into {0}.
			System.out.println(inContext ? i18n.trnc(args[2], args[msgid], args[msgid + 1], n, n)
					: i18n.trn(args[msgid], args[msgid + 1], n, n));
		}
	}
}
