/*
 * Brands a JDBC driver install, either through a Swing window when started with no arguments or
 * from command-line options. In command-line mode the constructor parses the flags into local
 * settings and checks that the required ones are present. It then checks lengths, resolves the
 * password (from -p, a license key, or the config-file route) and examines the driver directory.
 * Only then does it hand everything to a JarPatcher, whose execute call runs only if its
 * construction has not failed.
 */
package com.ellefen.jdbc.branding;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.UIManager;

import unnamed.DriverDirectory;
import unnamed.JarPatcher;

/**
 * Main class for branding tool with GUI support.
 */
public class BrandingTool
{
    private static String footprint = "$Revision$";
     
    /**
     * Field initializers run before the constructor body, so this stays false when the GUI
     * constructor reads it and the validate branch is taken.
     */
    public boolean packFrame = false;
    //Maximum number of characters for a file prefix.
    private final static int MAX_FILE_PREFIX_CHARACTERS = 2; 

    //Maximum number of characters for a message prefix ( for ex: IM). 
    private final static int MAX_MESSAGE_PREFIX_CHARACTERS = 32;
    
    //Maximum number of characters for a package prefix (for ex: com.xyz)
    private final static int MAX_PACKAGE_PREFIX_CHARACTERS = 64;
  
    //Maximum number of characters for the password
    private final static int MAX_PASSWORD_CHARACTERS = 128;
        
    //Maximum number of characters for a subprotocol prefix
    private final static int MAX_SUBPROTOCOL_PREFIX = 32;
    
    //Construct the application
    public BrandingTool() {
        // GUI mode: shows the main window centered on the screen.
        MainFrame frame = new MainFrame();
        //Validate frames that have preset sizes
        //Pack frames that have useful preferred size info, e.g. from their layout
        if (packFrame) {
            frame.pack();
        }
        else {
            frame.validate();
        }
        //Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The frame size is clamped to the screen so the centering offsets never go negative; e.g.
        // an 800x600 frame on a 1920x1080 screen is placed at (560, 240).
        Dimension frameSize = frame.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        frame.setVisible(true);
    }

    /**
     * Command-line mode: parses the options, prints every validation error it finds, then prints
     * the usage text once. It brands only when no error was recorded.
     */
    public BrandingTool(String [] args)
    {
        String filePrefix = null;
        String pkgPrefix = null;
        String subprotocolPrefix = null;
        String messagePrefix = null;
        String driverDirectory = null;
        String licenseKey = null;
        String ib = null;
        boolean connectionIsland = false;
        boolean enableKeepAliveSQL = false;
        String password = null;
        boolean doOpen = false;
        boolean installationUtility = false;
        boolean rebranded = false;
        // Used when -bk is absent; when -cf is given the key must be exactly "UseRESTConfig".
        String brandingKey = "test";
        String propertyFileName = null;
        int rebrand = 0;
        
        int argindex = 0;
        boolean lastarg = false;
        boolean error = false;
        System.out.println("Message: Branding ...\n");
        
        for ( argindex = 0; argindex < args.length; argindex++)
        {
            // A value-taking option has its value only if another argument follows and that
            // argument does not start with "-". So values themselves can never begin with "-";
            // e.g. "-fp ab -d" reads "ab", then reports -d as missing its value.
            lastarg = (((argindex + 1) == args.length) || (args[argindex + 1].startsWith("-")));

            if (args[argindex].equals("-fp"))
            {
                if (!lastarg)
                {
                    filePrefix = args[++argindex];
                }
            }
            else if (args[argindex].equals("-pp"))
            {
                if (!lastarg)
                {
                    pkgPrefix = args[++argindex];
                }
            }
            else  if (args[argindex].equals("-mp"))
            {
                if (!lastarg)
                {
                    messagePrefix = args[++argindex];
                }
            }
            else  if (args[argindex].equals("-p"))
            {
                if (!lastarg)
                {
                    password = args[++argindex];
                }
            }
            else  if (args[argindex].equals("-d"))
            {
                if (!lastarg)
                {
                    driverDirectory = args[++argindex];
                }
            }
            else  if (args[argindex].equals("-sp"))
            {
                if (!lastarg)
                {
                    subprotocolPrefix = args[++argindex];
                }
            }
            else  if (args[argindex].equals("-ib"))
            {
                if (!lastarg)
                {
                    ib = args[++argindex];
                }
            }
            else  if (args[argindex].equals("-lk"))
            {
                if (!lastarg)
                {
                    licenseKey = args[++argindex];
                }
            }
            else  if (args[argindex].equals("-bk"))
            {
                if (!lastarg)
                {
                    brandingKey = args[++argindex];
                }
            }
            else  if (args[argindex].equals("-cf"))
            {
                if (!lastarg)
                {
                    propertyFileName = args[++argindex];
                }
            } 
            
            else  if (args[argindex].equals("-enableKeepAliveSQL"))
            {
                //Flag without a value
                lastarg = false;
                // Flags take no value, so lastarg is cleared to stop a trailing flag from being
                // reported as missing a value.
                enableKeepAliveSQL = true;
            }                       

            else if (args[argindex].equals("-open"))
            {
                //If " -open " is given, Connect for JDBC will be allowed to be branded on
                //licensed and non-current drivers.
                doOpen = true;
                lastarg = false;
            }
            else if (args[argindex].equals("-install"))
            {
                installationUtility = true;            
                rebranded = true;
                lastarg = false;
            }
            else
            {
                // An unknown option stops parsing at once; the missing-option checks below still
                // run and may add more messages.
                System.out.println ( "Error: Invalid argument specified, " + args[argindex] + "." );
                error = true;
                break;
            }
            if (lastarg)
            {
                System.out.println("Error: Missing argument value for " + args[argindex] + ".");
                error = true;
                break;
            }
        }

        // A config file is only accepted with the "UseRESTConfig" branding key; that route forces
        // the password to "open", replacing any -p value. Any other key sets the error flag
        // without a message of its own, so only the usage text is printed.
        if (propertyFileName != null){
            if(brandingKey.contentEquals("UseRESTConfig")) {
                rebrand = 1;
                password = "open";
            } else {
                error = true;
            }
        }
        
        if (filePrefix == null)
        {   
            System.out.println ( "Error: File Prefix not specified." );
            error = true;
        }

        if (  messagePrefix == null )
        {   
            System.out.println("Error: Message Prefix not specified." );
            error = true;

        }
        if (  pkgPrefix == null )
        {   
            System.out.println("Error: Package Prefix not specified." );
            error = true;

        }
 
        if ( subprotocolPrefix == null)
        {   
            System.out.println("Error: Subprotocol Prefix not specified." );
            error = true;
        }

       
        // A password can also come from a license key: only the one fixed value is accepted, and
        // it sets the password to "open". Any other key is an error.
        if ( password == null )
        {   
           if(licenseKey != null)
           {
              if(licenseKey.equals("34625190") )      
                password = "open"; 
              else
              {
                System.out.println( "Error: License Key is incorrect." );
                error = true;
              }
           }
           else
           {
             System.out.println( "Error: Password not specified." );
             error = true;
           }
        }

        if (  driverDirectory == null )
        {   
            System.out.println("Error: Driver Directory not specified." );
            error = true;
        }

        // Existence is checked only, not whether the path is a directory.
        if ( driverDirectory != null && !(new File( driverDirectory ).exists()) ) 
        {   
           error = true;
           System.out.println("Error: Driver Directory " + driverDirectory + " does not exist." );                    
        }
        
        // Only the exact value "0" for -ib turns on connectionIsland; any other value leaves it
        // false.
        if (ib!=null)
            if (ib.equals("0") )
               connectionIsland = true;

        DriverDirectory dd = null; 
        // The length checks run only without earlier errors, because every path that leaves a
        // prefix or the password null has already set the error flag.
        if(!(error))  
        {
            if ( filePrefix.length() > MAX_FILE_PREFIX_CHARACTERS )
            {   
                System.out.print("Error: File prefix cannot exceed ");
                System.out.print(MAX_FILE_PREFIX_CHARACTERS);
                System.out.println(" characters.");
                error = true;
            }
            if ( pkgPrefix.length() > MAX_PACKAGE_PREFIX_CHARACTERS )
            {   
                System.out.print("Error: Package prefix cannot exceed ");
                System.out.print(MAX_PACKAGE_PREFIX_CHARACTERS);
                System.out.println(" characters.");
                error = true;
            }
            if ( subprotocolPrefix.length() > MAX_SUBPROTOCOL_PREFIX )
            {   
                System.out.print("Error: Subprotocol prefix cannot exceed ");
                System.out.print(MAX_SUBPROTOCOL_PREFIX);
                System.out.println(" characters.");
                error = true;
            }
            if ( messagePrefix.length() > MAX_MESSAGE_PREFIX_CHARACTERS)
            {   
                System.out.print("Error: Message prefix cannot exceed ");
                System.out.print(MAX_MESSAGE_PREFIX_CHARACTERS);
                System.out.println(" characters.");
                error = true;
            }
            if ( password.length() > MAX_PASSWORD_CHARACTERS)
            {   
                System.out.print("Error: password cannot exceed ");
                System.out.print(MAX_PASSWORD_CHARACTERS);
                System.out.println(" characters.");
                error = true;
            }

        }
        
        
        if ( error )
        {
            System.out.println( "\nUsage: java -jar BrandingTool.jar [-fp < file prefix> -pp <package prefix> -sp <subprotocol prefix> -mp <message prefix> -p <password> -d <driver dir> -bk <branding key> -cf <config file>]");
  
        }
        else
        {
            dd = new DriverDirectory(driverDirectory);
            // A password of "open" brands without consulting the directory's licence or version
            // state. It is reached through -p open, the accepted license key, or the config-file
            // route.
            if(password.equals("open") )
            {
                 JarPatcher jp = new JarPatcher(null, filePrefix, pkgPrefix, subprotocolPrefix, 
                                                messagePrefix, password, driverDirectory, 
                                                brandingKey, connectionIsland,enableKeepAliveSQL, 
                                                installationUtility, rebranded );
                 // execute runs only if constructing the patcher did not already fail.
                 if(!jp.hasFailed())
                    if(rebrand == 1){ 
                        // The config file name reaches the patcher only on the config-file route;
                        // the other branches pass null.
                        jp.execute(propertyFileName);
                    } else {
                        jp.execute( null );
                    }
            }
            else if(((dd.isLicensed() == false) && (dd.hasCurrentVersion() == true)) || (doOpen == true ))
            {                 
                 JarPatcher jp= new JarPatcher(null, filePrefix, pkgPrefix, subprotocolPrefix, 
                                               messagePrefix, password, driverDirectory, 
                                               brandingKey, connectionIsland, enableKeepAliveSQL,  
                                               installationUtility, rebranded );
                 if(!jp.hasFailed())
                    jp.execute( null );
                 
            }
            else if(dd.isLicensed())
            {
                System.out.println("Error: The specified directory contains a licensed product." +
                                   " Only EVAL drivers are allowed to be branded." +
                                   " Please change the path to point to an EVAL install.");
                
            }
            else
            {
                 System.out.println("Error: The specified directory does not contain current available " +
                                    "version of the product. Please change the path to point " +
                                    "to JDBC current version EVAL install.");
            }
        }
    }

  //Main method
    static public void main(String[] args) {
        // With no arguments the GUI starts; a failure to set the system look and feel is printed
        // and the window still opens with the default one.
        if ( args.length == 0)
        {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            new BrandingTool();
        }
        else
        {            
            new BrandingTool(args);
        }
    }
}
