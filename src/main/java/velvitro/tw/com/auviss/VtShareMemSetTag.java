/*
 * Pairs a shared-memory id with an Auth_Tag and a SysData_Tag, and the constructor creates both so
 * neither starts out null.
 */
package velvitro.tw.com.auviss;

class VtShareMemSetTag {
    int share_mem_id;
    Auth_Tag auth_data;
    SysData_Tag sysdata_data;

    VtShareMemSetTag() {
        auth_data = new Auth_Tag();
        sysdata_data = new SysData_Tag();
    }
}
