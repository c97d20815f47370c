/*
 * Scratch experiments: local host lookup, a single-thread executor, two Timer tasks, early loop
 * return, substring parsing, Integer boxing and an instanceof check. Only testSerializable runs
 * from main; start is shared by the executor and timer experiments.
 */
package test;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Test {
	
	private static long start = System.currentTimeMillis();
	
	private static String getIpInfo(){
		try {  
		    InetAddress addr = InetAddress.getLocalHost();  
		    String ip=addr.getHostAddress(); //获取本机ip  
		    String address=addr.getHostName(); //获取本机计算机名称  
		    String ret = "ip="+ip+", address="+address;
		    System.out.println(ret);
		    return ret;
		} catch (UnknownHostException e) {  
		    e.printStackTrace();  
		    return null;
		} 
	}
	private static void testThread(){
		// One worker runs the tasks in turn, so run1 prints about 1000 ms after start and run2
		// about 2000 ms.
		ExecutorService stexecutor=Executors.newSingleThreadExecutor();
		 stexecutor.execute(new Runnable(){
			public void run(){
				try {Thread.sleep(1000 * 1);} catch (InterruptedException e) {e.printStackTrace();}
				System.out.println("run1..."+(System.currentTimeMillis()-start));
			}
		 });
		 stexecutor.execute(new Runnable(){
			public void run(){
				try {Thread.sleep(1000 * 1);} catch (InterruptedException e) {e.printStackTrace();}
				System.out.println("run2..."+(System.currentTimeMillis()-start));
			}
		 });
	}
	// timer的安排任务是在前一个的基础上，如果前一个没有结束，等前一个结束后再去执行后一个
	private static void testTimer(){
		Timer timer = new Timer();
		int beginTimer = 1000;
		int intevalPeriod = 1 * 1000;
		timer.schedule(new TimerTask() {
			public void run() {
				long end = System.currentTimeMillis();
				System.out.println("1====="+(end-start));
				// Both tasks reset the shared start, so each prints the gap since whichever task
				// ran last; the second of a pair prints close to 0.
				start = end;
			}
		}, beginTimer, intevalPeriod);
		timer.schedule(new TimerTask() {
			public void run() {
				long end = System.currentTimeMillis();
				System.out.println("2====="+(end-start));
				start = end;
			}
		}, beginTimer, intevalPeriod);
	}
	private static void testFor(){
		for(int i=0;i<5;i++){
			System.out.println("=="+i);
			if(i == 2){
				return;
			}
		}
	}
	private static void getName(){
		String message = "[ip=192.168.45.147, address=hbase]=  StatisticsMessageListener doMessage....";
		String name = "statistcs";
		String str = message;
		// i points at "]", so substring(0,i+1) keeps the bracketed prefix including "]"; without
		// "]=", i is -1, the result is "" and name stays "statistcs".
		int i = str.indexOf("]=");
		str = str.substring(0,i+1);
		if(str!=null && ! str.equals("")){
			name=str;
		}
		System.out.println(name);
	}
	private static void constantPool(){
		System.out.println();
		int i1 = 10;
		int i2 = 10;
		System.out.println("int i1==i2\t"+(i1==i2));
		Integer i3 = 220;
		Integer i4 = 220;
		// 220 is outside the default Integer cache of -128 to 127, so boxing yields separate
		// objects and == prints false.
		System.out.println("Integer i3==i4\t"+(i3==i4));
	}
	public static void main(String[] args) {
		testSerializable(new String("2243sdfsdfsdf"));
	}
	
	private static void testSerializable(Serializable se){
		// Only String values are printed; other Serializable types are ignored.
		if(se instanceof String){
			String ss = (String)se;
			System.out.println(ss);
		}
	}
}
