package fr.pelsator.sm.client;

import fr.pelsator.sm.client.com.WsData;
import fr.pelsator.sm.client.common.AppConfiguration;
import fr.pelsator.sm.client.common.AppDictionnary;
import fr.pelsator.sm.client.common.GlobalVarApp;
import fr.pelsator.sm.client.controller.StockManagerController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;

/**
 * Entry point of the client: checks the working directory, loads configuration and cached data,
 * starts the two background timers, then builds the main frame.
 */
public class AppStockManager
{

   public static void main(String[] args) 
   {
  
      BasicConfigurator.configure();
      //
      // On force l'encodage des characteres à utiliser UTF-8
      //
      System.setProperty("file.encoding", "UTF-8");
      // Runs before any Swing component is created, so the rendering properties are already set
      // when the frame is built.
      configureJava2D();
      
      //
      //   Check if we can write in the working directory
      //
      AppStockManager.checkFilePermissions();
      //
      //   Load stockmanager configuration
      //
      if (AppConfiguration.loadConf() && AppConfiguration.hasConfiguration())
      {  
         //
         //  Load cache data
         //
         WsData.loadFileEquipement();
         // The caches are loaded before the reload task starts, so the last saved data is in
         // memory even when the server cannot be reached.
         WsData.loadFilePerson();
         WsData.loadFileEvent();
         //
         //   Generate task reload data (time : 120 s)
         //
         WsData.generateTaskLoadData();
         //
         //   Generate task send data (time : 60 s)
         //
         WsData.generateTaskSendData();
         //
         // Build the frame on the event dispatch thread.
         //
         SwingUtilities.invokeLater(StockManagerController::new);
      }
      else
      {
         // Without a usable configuration no timer or window is started and main simply returns.
         GlobalVarApp.getLogger().debug(AppDictionnary.getString("ERROR_FILE_CONFIGURATION"));
      }
   }

   private static void configureJava2D()
   {
      //
      // Optimisation du rendu : on active les propriétés OpenGL mais seulement si l'OS
      // n'est pas linux. On ne les positionne qu'en cas d'absence des properties.
      //
      boolean isLinux = System.getProperty("os.name", "").toLowerCase().contains("linux");
      if (!isLinux)
      {
         setPropertyIfAbsent("sun.java2d.opengl", "true");
         setPropertyIfAbsent("sun.java2d.ddscale", "true");
         setPropertyIfAbsent("sun.java2d.translaccel", "true");
      }
   }

   private static void setPropertyIfAbsent(final String key, final String value)
   {
      // A value already given on the command line with -D wins over the default set here.
      if (System.getProperty(key) == null)
      {
         System.setProperty(key, value);
      }
   }

   /**
    * Probes write access by deleting and recreating a marker file in the working directory. Any
    * I/O failure shows a dialog and ends the process with status -1, before the configuration is
    * read.
    */
   public static void checkFilePermissions()
   {
      try
      {
         Path sPathMini = Paths.get(".checkPermissions.sm");
         if(sPathMini.toFile().exists())
         {
            Files.delete(sPathMini);
         }
         
         if(!sPathMini.toFile().exists())
         {
            Files.createFile(sPathMini);
         }
      }
      catch (IOException e)
      {
         GlobalVarApp.getLogger().error(GlobalVarApp.LOGGER_MSG, e);
         StringBuilder stringBuilder = new StringBuilder();
         stringBuilder.append(AppDictionnary.getString("ERROR_FILESYSTEM"));
         stringBuilder.append(e.getMessage());
         JOptionPane.showConfirmDialog(null,stringBuilder.toString(),  AppDictionnary.getString("ERROR"), JOptionPane.DEFAULT_OPTION);
         System.exit(-1);
      }
   }
}
