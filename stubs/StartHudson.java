// Start stand-in, not part of the plugin: runs Hudson 2.2.1's own war on Java 17.
// Hudson's UI refuses a JVM whose java.vm.vendor its XStream does not know, and the JVM
// ignores -Djava.vm.vendor, so this sets it and then hands over to the war's Main.
public class StartHudson {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.vm.vendor", "Oracle Corporation");
		Main.main(args);
	}
}
