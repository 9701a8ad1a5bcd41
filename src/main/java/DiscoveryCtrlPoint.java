/*
 * Discovers UPnP devices on the network and lists the media renderers among them in the list model
 * of a DiscoveryUI. The control point registers itself as its own device-change listener, so the
 * library calls deviceAdded for each device it finds. Each top-level MediaRenderer, and each
 * MediaRenderer embedded in any device's list, appends one "name: model @ host" line to dui.model.
 * SSDP notifications are only logged, and removals change nothing.
 */
import java.net.MalformedURLException;
import java.net.URL;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class DiscoveryCtrlPoint extends ControlPoint implements DeviceChangeListener {

  public String ipAddress;
  DiscoveryUI dui;

  public DiscoveryCtrlPoint(DiscoveryUI aDUI){
    super();

    dui = aDUI;
    addDeviceChangeListener(this);
  }

  public void deviceNotifyReceived(SSDPPacket packet) {
    if (packet.isDiscover()) {
      Logger.Log("Got a discover packet");
    } else if (packet.isByeBye()){
      Logger.Log("Got a byebye packet");
    } else if (packet.isAlive()){
      Logger.Log("Got a alive packet");
    }
  }

  public void deviceAdded(Device dev) {
    
    URL url = null;

    // only media renderers are listed; servers and content directories are skipped
    if (dev.getDeviceType().indexOf("device:MediaServer") >= 0) {	
    } else if (dev.getDeviceType().indexOf("device:ContentDirectory") >= 0) {
    } else if (dev.getDeviceType().indexOf("device:MediaRenderer") >= 0) {
      String n = dev.getFriendlyName();
      Logger.Log("Add a media renderer: " + n + "/" + dev.getInterfaceAddress() + "/"
                 + dev.getLocation() + "/" + dev.getModelName() + "/" + dev.getModelNumber());

      try {
        url = new URL(dev.getLocation());
      } catch (MalformedURLException mue) {}
     
      dui.model.addElement(dev.getFriendlyName() + ": " + dev.getModelName() + " @ "
                           + url.getHost());
    }

    DeviceList devList = dev.getDeviceList();
    int devCnt = devList.size();
    for(int n=0; n<devCnt; n++) {
      Device embeddedDev = devList.getDevice(n);
      // Embedded devices take the parent's location so that their relative URLs resolve against
      // the same host.
      embeddedDev.setLocation(dev.getLocation());
      if (embeddedDev.getDeviceType().indexOf("MediaServer") >= 0) {
        Logger.Log("Add an embedded media server");
      } else if (embeddedDev.getDeviceType().indexOf("MediaRenderer") >= 0) {
        // The entry for an embedded renderer uses the parent's name, model and host. A renderer
        // that embeds another renderer therefore adds two identical lines.
        Logger.Log("Add an embedded media renderer: " + n + "/" + dev.getInterfaceAddress()
                   + "/" + dev.getLocation() + "/" + dev.getModelName() + "/"
                   + dev.getModelNumber());

        try {
          url = new URL(dev.getLocation());
        } catch (MalformedURLException mue) {}
      
        dui.model.addElement(dev.getFriendlyName() + ": " + dev.getModelName() + " @ "
                             + url.getHost());
      }
    }
  }

  // removed devices are not tracked
  public void deviceRemoved(Device dev) {
    // Both branches are empty, so entries added to dui.model stay listed after a device leaves.
    if (dev.getDeviceType().indexOf("MediaServer") >= 0) {
    } else if (dev.getDeviceType().indexOf("MediaRenderer") >= 0) {
    }
  }
}
