/*
 * Sends the program's messages to java.util.logging through one logger named after this class,
 * mapping its own numeric levels onto JUL levels. Every message goes through validLogStr to strip
 * line breaks, and logInternal swallows any error raised while logging. init optionally loads JUL
 * settings from jul.properties, and getCallingClass uses a SecurityManager subclass to find which
 * class called into Log.
 */
package powerpanel.business.cloud.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class Log  {
    private final static boolean debugEnabled = false;
    private static final String julPropertiesPath = "./jul.properties";
    // Error Levels
        public final static int LEVEL_NONE = 0;
        public final static int LEVEL_TRACE = 1;
        public final static int LEVEL_INFO = 2;
        public final static int LEVEL_WARNING = 3;
        public final static int LEVEL_WRONG = 4;

        public static int level = LEVEL_TRACE;

    public static void println(String content){
        println(LEVEL_TRACE,content);
    }
    
    /**
     * Only the localized message is logged, not the stack trace. When that message is null,
     * Normalizer.normalize in validLogStr throws, logInternal catches it, and nothing is written.
     */
    public static void println(Exception e){
        println(LEVEL_WRONG,e.getLocalizedMessage());
    }

    public static void println(Throwable throwable){
        println(LEVEL_WRONG,throwable.getLocalizedMessage());
    }
    
    public static void println(int level, String content){        		
        logInternal(level,content);
    }
    
    private static void  logInternal(int errLevel, String msg) {
        try {
            Level level = Level.OFF;
            // LEVEL_TRACE and LEVEL_INFO both become INFO, LEVEL_NONE becomes ALL, and any number
            // outside 0 to 4 becomes OFF.
            switch (errLevel) {
                case LEVEL_NONE:
                    level = Level.ALL;
                    break;
                case LEVEL_TRACE:
                    level = Level.INFO;
                    break;
                case LEVEL_INFO:
                    level = Level.INFO; 
                    break;
                case LEVEL_WARNING:
                    level = Level.WARNING; 
                    break;
                case LEVEL_WRONG:
                    level = Level.SEVERE; 
                    break;
                default:
                    level = Level.OFF;
                    break;
            }
            Logger logger = Logger.getLogger(Log.class.getName());
            // Passing the text as the parameter of a "{0}" pattern keeps braces inside the message
            // from being read as format placeholders.
            logger.log(level, "{0}", validLogStr(msg) );
            if (debugEnabled){
                System.out.println(msg);
            } 
        } catch (java.lang.Exception e) {
            // ignoring all errors because it may not be possible to log this error
        }
    }
    
    /**
     * The path is relative to the working directory; when the file is absent the current JUL
     * configuration is left as it is.
     */
    public static void init(){
        File propertyFile = new File(julPropertiesPath);
        if(propertyFile.exists()){
            loadProperty(propertyFile);
        }	
    }
    
    public static void loadProperty(File file) {
        FileInputStream iStream =null;
        StreamCloser stCloser = new StreamCloser(); 
        try {
            iStream = new FileInputStream(file.getAbsolutePath());
            LogManager.getLogManager().readConfiguration(iStream);
        } catch (SecurityException ex) {
            return;
        } catch (FileNotFoundException ex) {
            return;
        } catch (IOException ex) {
            return;
        } finally{
            stCloser.cleanUp(iStream);
        }
    }
    
    /**
     * NFKC runs first so compatibility forms fold to ASCII before filtering: a full-width "％０ｄ"
     * becomes "%0d" and is removed. Replacements are case-sensitive, so "a\r\nb" becomes "ab" but
     * "%0D" stays.
     */
    public static String validLogStr(String logStr) {
        List<String> strList = new ArrayList<>();
        strList.add("\r");
        strList.add("\n");
        strList.add("%0d");
        strList.add("%0a");
        String temp = Normalizer.normalize(logStr, Normalizer.Form.NFKC);
        for (String filterItem :strList){
            temp = temp.replace(filterItem, "");
        }
        return temp;
    }
    
    private static CallerResolver callerResolver;
    /**
     * Set once creation has been tried, so a SecurityException is not retried on every call and
     * callerResolver stays null.
     */
    private static boolean callerResolverInitialized = false;
    
    private static CallerResolver createCallerResolver() {
        try {
          return new CallerResolver();
        } catch (final SecurityException e) {
          return null;
        }
    }
    
    /**
     * Returns Log.class when no resolver could be made. Otherwise getClassContext lists the
     * stack's classes innermost first; the loop walks inward from the outermost frame, stops at
     * the first Log entry, and the class one frame further out is returned as the caller.
     */
    public static Class<?> getCallingClass() {
        final CallerResolver callerResolver = getCallerResolver();
        if (callerResolver == null) {
          return Log.class;
        }
        final Class<?>[] context = callerResolver.getClassContext();
        final String logClassName = Log.class.getName();
        Class<?> result = Log.class;
        if (context != null) {
          int resultIndex;
          for (resultIndex = context.length - 1; resultIndex > 0
              && !logClassName.equals(context[resultIndex].getName()); resultIndex--) {
          }
          if (resultIndex >= context.length || resultIndex + 1 >= context.length) {
            result = Log.class;
          }
          result = context[resultIndex + 1];
        }
        return result;
    }
    
    private static CallerResolver getCallerResolver() {
        if (callerResolver != null) {
          return callerResolver;
        }
     
        if (callerResolverInitialized) {
          return null;
        }
     
        callerResolver = createCallerResolver();
        callerResolverInitialized = true;
        return callerResolver;
    }
    
    private static final class CallerResolver  extends SecurityManager {
        @Override
        protected Class<?>[] getClassContext() {
          return super.getClassContext();
        }
    }
}
