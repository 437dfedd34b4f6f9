/*
 * Node of a doubly linked list, each node referencing one Device_Node_Tag.
 */
package velvitro.tw.com.auviss;

class Parent_Node_Tag
{
	Parent_Node_Tag	next;
	Parent_Node_Tag	prev;
	Device_Node_Tag	device_ptr;
}
