/*
 * Groups eighteen AuthData_Tag records, all created in the constructor, with a defaultLogin byte.
 */
package velvitro.tw.com.auviss;

class Auth_Tag {
    final int Auth_Tag_Size = 559;
    AuthData_Tag data[] = new AuthData_Tag[18];
    byte defaultLogin;

    Auth_Tag()
    {
        for(int i=0;i<18;i++)
            data[i] = new AuthData_Tag();
    }
};
