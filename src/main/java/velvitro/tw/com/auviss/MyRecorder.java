package velvitro.tw.com.auviss;

class MyRecorder
{  
    /**
     * A boxed Boolean, so it starts null rather than false.
     */
    Boolean running;    
}
