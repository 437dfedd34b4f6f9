/*
 * Fills three sub-tables from one ByteBuffer back to back, so each read must consume exactly its
 * own bytes.
 */
package velvitro.tw.com.auviss;

import java.nio.ByteBuffer;

class VtInfoTable1Tag {
	VtLanInfoTag langTable;
	_VtPtzInfo_ ptzTable;
	vtPOSInfoTag posTable;
	
	VtInfoTable1Tag() {
		langTable = new VtLanInfoTag();
		ptzTable = new _VtPtzInfo_();
		posTable = new vtPOSInfoTag();
	}

	void read(ByteBuffer b) {
		langTable.read(b);
		ptzTable.read(b);
		posTable.read(b);
	}
}
