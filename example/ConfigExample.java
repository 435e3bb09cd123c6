import javax.swing.JComboBox;

import misc.Config;

/**
 * Keeps the settings of an application named ConfigExample: reads them, puts the file named on
 * the command line first among the recent files, and saves them.
 */
public class ConfigExample {
	enum Mode {SIMPLE, EXPERT}

	public static void main(String[] args) {
		Config.load("ConfigExample");
		int width = Config.getInt("width", 640);
		Mode mode = Config.getEnum("mode", Mode.SIMPLE);
		JComboBox<String> recent = new JComboBox<String>();
		recent.setEditable(true);
		Config.loadJComboBox("recent", recent, "none");
		System.out.println("width=" + width + " mode=" + mode + " recent=" + Config.getList("recent", "none"));

		// Selecting the argument before saving puts it first among the recent files, since
		// saveJComboBox stores the chosen entry at the front.
		if (args.length > 0) recent.setSelectedItem(args[0]);
		Config.saveJComboBox("recent", recent);
		Config.save("ConfigExample");
	}
}
