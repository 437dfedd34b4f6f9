/*
 * One node of a device's frame queue, linking to the next frame.
 */
package velvitro.tw.com.auviss;

class Video_Queue_Tag {
	Frame frame;
	Video_Queue_Tag prev;
	Video_Queue_Tag next;
	
	Video_Queue_Tag() { 
		frame = null;
		prev = next = null;
	}

}
