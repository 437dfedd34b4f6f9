/*
 * Pairs a parent name and magic number with a Message_Small_Tag.
 */
package velvitro.tw.com.auviss;

class ChildMessage
{
    String m_parent_name = "";
    Message_Small_Tag m_msg_smallPtr = new Message_Small_Tag();
    int m_magic_no = 0;
}
