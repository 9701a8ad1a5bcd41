// Stand-in for the SoundBridge's UPnP presence (not the real device): announces the MediaRenderer
// of stubs/renderer.xml with CyberLink's own Device class, so that "Find a SoundBridge > Discover
// one" finds the device stand-in's host. SSDP is multicast: run it only inside the network
// namespace that stubs/netns.sh makes, never on this machine's real interfaces.
//
// Run: java -cp <upnp-stack jar>:<xercesImpl jar> stubs/MediaRendererStandIn.java [description]

import org.cybergarage.upnp.Device;

public class MediaRendererStandIn {
	public static void main(String[] args) throws Exception {
		Device device = new Device(args.length > 0 ? args[0] : "stubs/renderer.xml");
		device.start();
		System.out.println("announcing " + device.getFriendlyName() + " (" + device.getDeviceType() + ")");
		Thread.currentThread().join();
	}
}
