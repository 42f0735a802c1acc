/*
 * Entry point of the MIDP application. The first startApp builds and starts a FightCanvas, and
 * every later start, such as a resume after pause, shows a lazily created FightCanvas through the
 * static midlet reference set by init.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FightMIDlet extends MIDlet
{   
 /**
  * 全局变量midlet，MIDlet的实例，整个游戏唯一的MIDlet
  */
 public static MIDlet midlet = null;
 private static FightCanvas menuScreen = null;
 /**
  * Goes to 1 after the first startApp builds the game, so every later start only redisplays.
  */
 public static int startCount = 0;
 
 	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
 	{
 	}
 	
	protected void pauseApp()
	{
		
	}

	protected void startApp() throws MIDletStateChangeException
	{
		if(startCount == 0)
   	{
   		new FightCanvas(this).start();
   		startCount++;
   	}
   	else
   	{
   		showDisplay();	
   	}
	}
	
 /**
  * 退出
  */
  public void quit()
  { 
   notifyDestroyed();

  }
	
 /**
  * 注册
  */
 public void registerMidlet()
 {
  midlet = this;
 }
 
 /**
  * 显示屏幕
  */
 public void showDisplay() throws MIDletStateChangeException
 {
  //创建一个FightCanvas实例  
  if (menuScreen == null)
  {
   // Created once with the no-argument constructor and reused on every later call.
   menuScreen = new FightCanvas();
  }
   
  // midlet must already have been set by registerMidlet or init.
  Display.getDisplay(midlet).setCurrent(menuScreen);
  // Prints the device's profile, configuration, locale, platform and encoding properties.
  System.out.println("===========================");
  System.out.println(System.getProperty("microedition.profiles"));
  System.out.println(System.getProperty("microedition.configuration"));
  System.out.println(System.getProperty("microedition.locale"));
  System.out.println(System.getProperty("microedition.platform"));
  System.out.println(System.getProperty("microedition.encoding"));
  System.out.println("===========================");
 }
 
    /**
     * 初始化
     */
    public void init()
    {
        registerMidlet();
    }
  
 /**
  * 显示屏幕调用
  */
 public void refreshDisplay()
 {
  try
  {
   showDisplay();
  }
  catch (MIDletStateChangeException e)
  {
   //showDisplay实际不会抛出此异常
  }
 }
}
