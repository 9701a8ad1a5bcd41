#!/usr/bin/env bash
# Makes the network namespace "sbcnet" for discovery tries, so SSDP multicast stays off this
# machine's real interfaces: a veth pair of our own (sbc-host 10.77.0.1 outside, sbc-ns 10.77.0.2
# inside) with the multicast route on it. Inside it starts the device stand-in on 10.77.0.2 and the
# MediaRenderer announcement (over IPv4 only, as the device stand-in listens on 10.77.0.2 only),
# then runs the given command (by default the program, on the X display $DISPLAY). Run as root
# from the project folder after `mvn package`; `stubs/netns.sh down` removes it.
set -euo pipefail
NS=sbcnet
if [ "${1:-}" = down ]; then
  ip netns pids $NS 2>/dev/null | xargs -r kill
  ip netns del $NS 2>/dev/null || true
  ip link del sbc-host 2>/dev/null || true
  exit 0
fi
if ! ip netns list | grep -qw $NS; then
  ip netns add $NS
  ip link add sbc-host type veth peer name sbc-ns
  ip link set sbc-ns netns $NS
  ip addr add 10.77.0.1/24 dev sbc-host
  ip link set sbc-host up
  ip netns exec $NS ip addr add 10.77.0.2/24 dev sbc-ns
  ip netns exec $NS ip link set sbc-ns up
  ip netns exec $NS ip link set lo up
  ip netns exec $NS ip route add 239.0.0.0/8 dev sbc-ns
fi
M2=${M2_REPO:-$HOME/.m2/repository}
UPNP=$M2/it/cnr/isti/domoware/cyberdomo/upnp-stack/1.8.0/upnp-stack-1.8.0.jar:$M2/xerces/xercesImpl/2.12.2/xercesImpl-2.12.2.jar
ip netns exec $NS java stubs/SoundBridgeStandIn.java 4444 stubs/library.txt 10.77.0.2 > /tmp/sbcnet-device.log 2>&1 &
ip netns exec $NS java -Djava.net.preferIPv4Stack=true -cp "$UPNP" stubs/MediaRendererStandIn.java stubs/renderer.xml > /tmp/sbcnet-renderer.log 2>&1 &
sleep 5
if [ $# -gt 0 ]; then
  ip netns exec $NS "$@"
else
  ip netns exec $NS java -Dsbc.preferences=/tmp/sbcnet.properties -jar target/soundbridge-controller-1.0-jar-with-dependencies.jar
fi
