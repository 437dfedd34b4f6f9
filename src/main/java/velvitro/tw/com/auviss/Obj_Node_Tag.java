package velvitro.tw.com.auviss;

class Obj_Node_Tag
{
	/**
	 * Node of a doubly linked object list; parent_ptr points to the owning device node.
	 */
	short obj_id;
	short type;
	boolean isCovert;
	boolean isVisible;
	boolean is_PTZ;
	boolean is_playback;		// if support playback    
	Device_Node_Tag parent_ptr;
	Obj_Node_Tag next;			// next object
	Obj_Node_Tag prev;			// previous object	
}
