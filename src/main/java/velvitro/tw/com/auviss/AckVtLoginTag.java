/*
 * Plain data holder with no methods: two byte fields and one boolean, all at Java defaults until
 * assigned.
 */
package velvitro.tw.com.auviss;

class AckVtLoginTag {
	    byte				byLevel;	
	    byte				byRes;
	    boolean				bisNTSC;
}
