/*
 * Returns the development, qa or production string that matches the application's current
 * environment code.
 */
package com.symenix.android.base.config;

public class SmartEnvVal {

    private String     development = null;
    private String     qa  = null;
    private String     production  = null;

    public String getVal() {

        // Stays null when the environment code matches none of the three cases.
        String outVal = null;

      // environment codes: 1 = development, 5 = qa, 4 = production
      switch (Config.Instance.getConfigIntVal( ConfigValue.AppEnvironment ) )  {
          case 1:
            outVal = this.development;
          break;

          case 5:
              outVal = this.qa;
              break;

          case 4:
            outVal = this.production;
              break;
      }

        return outVal;
    }

}
