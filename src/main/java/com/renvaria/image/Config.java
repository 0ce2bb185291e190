/*
 * Derives three logging switches from one fixed level; at level none all three are false.
 */
package com.renvaria.image;

/**
 * Configuration for logging.
 * 
 */
public class Config {

  private Config() {}
  
  // Logging constants
  private static final int GD_LOG_LEVEL_NONE = 0;
  private static final int GD_LOG_LEVEL_ERROR = 1;
  private static final int GD_LOG_LEVEL_WARNING = 2;
  private static final int GD_LOG_LEVEL_INFO = 3;
  
  // Active logging level
  private static final int GD_LOG_LEVEL = GD_LOG_LEVEL_NONE;

  // Logging parameters
  public static final boolean GD_WARNING_LOGS_ENABLED =
          (GD_LOG_LEVEL >= GD_LOG_LEVEL_WARNING) ? true : false;
  /**
   * Compile-time constants; at level 2 warnings and errors turn on, info stays off.
   */
  public static final boolean GD_ERROR_LOGS_ENABLED = 
          (GD_LOG_LEVEL >= GD_LOG_LEVEL_ERROR) ? true : false;
  public static final boolean GD_INFO_LOGS_ENABLED = 
          (GD_LOG_LEVEL >= GD_LOG_LEVEL_INFO) ? true : false;

}
