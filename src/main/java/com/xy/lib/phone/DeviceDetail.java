/*
 * Reports total and free bytes for external storage and for the data partition, each computed as
 * StatFs block size times a block count. The two external-storage methods return 0 unless the
 * storage state is mounted, because both of their factors start at zero. The data-partition
 * methods query StatFs without any state check.
 */
package com.xy.lib.phone;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DeviceDetail {


	public long getExternalTotalSize(){
		 String state = Environment.getExternalStorageState();
	       long blockSize = 0;
	        long blockCount = 0;
		if(Environment.MEDIA_MOUNTED.equals(state)) {
            //获取sdcard的路径：外存目录
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
             blockSize = sf.getBlockSize();
            // 获取所有数据块数
             blockCount = sf.getBlockCount();
             }
			//返回 SD卡大小
		return blockCount*blockSize;
	}
	 /**
     * 获取sdcard剩余空间
     */
    public long getExternalAvailableSize(){

        String state = Environment.getExternalStorageState();
        long blockSize = 0;
        long availableBlocks = 0;

        if(Environment.MEDIA_MOUNTED.equals(state)) {
            //获取sdcard的路径：外存目录
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            //获取单个数据块的大小(Byte)
            blockSize = sf.getBlockSize();
            // 获取可用数据块数
            availableBlocks = sf.getAvailableBlocks();

        }
         //返回SD卡空闲大小
        return availableBlocks * blockSize;
    }
    
    public long getSysTotalSize(){
    	File file = Environment.getDataDirectory();  
		StatFs statFs = new StatFs(file.getPath());  
		// The cast happens before multiplying because getBlockSize returns int; 4096-byte blocks
		// times 1,000,000 blocks is 4,096,000,000, which is larger than the int maximum.
		return  (long) statFs.getBlockSize() * statFs.getBlockCount();  
    	 
    }
    
    /**
     * 获取系统剩余空间
     */
    public long getSysAvailableSize(){
    	File file = Environment.getDataDirectory();  
		StatFs statFs = new StatFs(file.getPath());  
		return  (long) statFs.getBlockSize() * statFs.getAvailableBlocks();  
    	 
    }
    
    
}
