/*
 * Outer list node: device name, state, graph pointer and inner Obj_Node_Tag head and tail.
 */
package velvitro.tw.com.auviss;

class Device_Node_Tag {
    String device_name;
    int state;
    Graph_Node_Tag graph_ptr;
    Obj_Node_Tag obj_head;
    Obj_Node_Tag obj_tail;
    Device_Node_Tag prev;
    Device_Node_Tag next;
} // outer-link-list
