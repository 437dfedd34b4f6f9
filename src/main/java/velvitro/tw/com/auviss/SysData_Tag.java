/*
 * Holds system settings: a language byte, a 4-by-5 protection-key array, and time-sync and
 * time-zone records, all created by the constructor.
 */
package velvitro.tw.com.auviss;

class SysData_Tag 
{
    byte                language;
    byte                protectionKey[][];
    int                 SysData_Tag_Size = 100;
    TSync_Tag           tsync;
    TZone_Tag           tzone; 
    SysData_Tag()
    {
    	protectionKey = new byte[4][5];
    	tsync = new TSync_Tag();
        tzone = new TZone_Tag();             
    }
}
