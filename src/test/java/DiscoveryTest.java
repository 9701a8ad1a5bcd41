import java.io.ByteArrayInputStream;

import org.cybergarage.upnp.Device;

import junit.framework.TestCase;

/**
 * DiscoveryCtrlPoint lists the media renderers it is told of, and skips media servers. The
 * devices come from description XML; nothing is sent on the network.
 */
public class DiscoveryTest extends TestCase {

	static Device device(String aType, String aName, String aEmbedded) throws Exception {
		String xml = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:" + aType + ":1</deviceType>"
				+ "<friendlyName>" + aName + "</friendlyName><modelName>Model " + aName + "</modelName>"
				+ "<UDN>uuid:" + aName + "</UDN>" + aEmbedded + "</device></root>";
		Device dev = new Device(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		dev.setLocation("http://10.77.0." + aName.length() + ":49152/description.xml");
		return dev;
	}

	public void testListsMediaRenderersOnly() throws Exception {
		DiscoveryUI dui = new DiscoveryUI(null);
		DiscoveryCtrlPoint point = new DiscoveryCtrlPoint(dui);
		point.deviceAdded(device("MediaServer", "Shelf", ""));
		assertEquals(0, dui.model.size());
		point.deviceAdded(device("MediaRenderer", "Kitchen", ""));
		assertEquals("Kitchen: Model Kitchen @ 10.77.0.7", dui.model.get(0));
		// a renderer embedded in a server is listed under its parent
		point.deviceAdded(device("MediaServer", "Box", "<deviceList><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
				+ "<friendlyName>Inner</friendlyName><UDN>uuid:inner</UDN></device></deviceList>"));
		assertEquals(2, dui.model.size());
		assertEquals("Box: Model Box @ 10.77.0.3", dui.model.get(1));
		dui.dispose();
	}
}
