/*
 * Bundles a play time with a _LOG_LIST_DATA_TS_ record, and the constructor allocates both.
 */
package velvitro.tw.com.auviss;

class _VtOpenPlaybackTsTag
{
    my_tm tm_play ;
    _LOG_LIST_DATA_TS_ lld ;

    _VtOpenPlaybackTsTag() {
        tm_play = new my_tm() ;
        lld = new _LOG_LIST_DATA_TS_();
    }
}
