package velvitro.tw.com.auviss;

/**
 * Marker interface: MapCtrl and DeviceView implement it, and neither uses a member from it.
 */
interface MapCtrl_H {
}
