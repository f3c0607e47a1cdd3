// Stand-in for the SPSS date-base synchronization that formats share; it holds nothing here.
package com.spss.vis.util.format;

public class DateBaseSynchronization {
}
