/*
 * Bundles a play time and a log record, and the constructor allocates both.
 */
package velvitro.tw.com.auviss;

class _VtOpenPlaybackTag {
    my_tm tm_play;
    _LOG_LIST_DATA_ lld;

    _VtOpenPlaybackTag()
    {
        tm_play = new my_tm();
        lld = new _LOG_LIST_DATA_();
    }

}
