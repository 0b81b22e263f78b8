/*
 * Sends all logging to one file per day in the app's private logs directory. initLogging first
 * prunes files older than ten days and creates today's file. It then resets the logback context
 * and attaches a DEBUG-level file appender to the root logger. getLogDir caches the directory and
 * resolves it again whenever it is missing. The same yyyyMMdd format names the files and reads
 * their dates back when pruning.
 */
package mg.telma.msamada.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mg.telma.msamada.MSAMadaApplication;

import org.slf4j.LoggerFactory;

/**
 * Permet de gérer les fichier de log
 */
public class LogFileManager {

    /**
     * This formatter is shared. File names hold its eight-digit output right after the
     * nine-character prefix msa_MADA_, and deleteOldLogs relies on that position.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE);

    private static File logDir = null;

    public static void initLogging(){
        Date date = new Date();
        File logFile =  new File(getLogDir(),"msa_MADA_"+ dateFormat.format(date)+".log");
        /**
         * Suppression des fichier de logs datant de plus de 10 jours
         */
        deleteOldLogs();
        /**
         * creation du fichier log
         */
        try {
            // Returns false without error when the file already exists, so later calls on the same
            // day reuse it.
            logFile.createNewFile();
        }
        catch (IOException e) {
            Log.d("LoggerUtils", e.toString());
        }
        // If the file could not be created, the previous logging configuration stays in place.
        if (!logFile.exists()) {
            return;
        }
        String filePath = logFile.getAbsolutePath();
        ch.qos.logback.classic.LoggerContext loggerContext = (ch.qos.logback.classic.LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset drops the existing appenders, so repeated calls do not stack several file
        // appenders on the root logger.
        loggerContext.reset();

        ch.qos.logback.classic.encoder.PatternLayoutEncoder patternLayoutEncoder = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
        patternLayoutEncoder.setContext(loggerContext);
        patternLayoutEncoder.setPattern("[%d{dd-MM-yyyy HH:mm:ss}] [%thread] %-5level %logger{36} - %msg%n");
        // The encoder must be started before the appender that uses it is started.
        patternLayoutEncoder.start();

        ch.qos.logback.core.FileAppender<ch.qos.logback.classic.spi.ILoggingEvent> fileAppender = new ch.qos.logback.core.FileAppender<>();
        fileAppender.setContext(loggerContext);
        fileAppender.setFile(filePath);
        fileAppender.setEncoder(patternLayoutEncoder);
        fileAppender.start();
        // ROOT is logback's root logger name, so every logger inherits this appender and level.
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        root.addAppender(fileAppender);
        root.setLevel(ch.qos.logback.classic.Level.DEBUG);
    }

    /**
     * retourne le dossier contenant les fichier de logs,
     * si le répertoire susmentionné n'existe pas => (re)définir le repertoire
     * @return le dossier des logs
     */
    public static File getLogDir(){
        // Resolving the directory again after it has vanished lets getDir create it anew.
        if(logDir == null
                || !logDir.exists()
                || !logDir.isDirectory()) {
            resetLogDir();
        }
        return logDir;
    }

    public static void resetLogDir(){
        logDir = MSAMadaApplication.getAppContext().getDir("logs", Context.MODE_PRIVATE);
    }

    private static void deleteOldLogs(){
        File[] fileList = getLogDir().listFiles();
        if (fileList != null) {
            for(int i = 0; i < fileList.length; i++){
                if (fileList[i].isFile()){
                    String fileName = fileList[i].getName();
                    if (fileName.startsWith("msa_MADA_") && fileName.endsWith(".log")){
                        // Characters 9 to 16 are the yyyyMMdd stamp. A stamp that does not parse
                        // is only printed, and the file is kept.
                        String logDateStr = fileName.substring(9, 17);
                        try {
                            long delta = new Date().getTime() - dateFormat.parse(logDateStr).getTime();
                            // Ten days is 864,000,000 ms, kept in long arithmetic by 1000l. The
                            // parsed stamp is midnight local time, so a file is deleted once ten
                            // days have passed since the start of its day.
                            if(delta >= 1000l*60*60*24*10) {
                                fileList[i].delete();
                            }
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
