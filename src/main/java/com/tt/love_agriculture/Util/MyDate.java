/*
 * Holds a year, month and day as public ints and prints them as a yyyyMMdd string. Each
 * constructor either passes the year through checkYear or sets 1981, and fills a missing month or
 * day with 1; month and day are stored as given, with no range check.
 */
package com.tt.love_agriculture.Util;

/*
 * 封装日期，优化代码写法
 */
class MyDate {  

    public int iYear;  
    public int iMonth;  
    public int iDay;  
      
    private static int checkYear(int iYear)  
    {  
        // Years outside 1902..2049 are replaced by 1981: 1901 and 2050 both become 1981, while
        // 1902 is kept.
        if(iYear <=1901 || iYear >= 2050)  
        {  
            iYear = 1981;  
        }  
        return iYear;  
    }  
    @SuppressWarnings("unused")  
    public MyDate(int iYear, int iMonth, int iDay)  
    {  
        this.iYear = checkYear(iYear);  
        this.iMonth = iMonth;  
        this.iDay = iDay;  
    }  
    
    @SuppressWarnings("unused")  
    public MyDate(int iYear, int iMonth)  
    {  
        this.iYear = checkYear(iYear);  
        this.iMonth = iMonth;  
        this.iDay = 1;     
    }  
    
    @SuppressWarnings("unused")  
    public MyDate(int iYear)  
    {  
        this.iYear = checkYear(iYear);  
        this.iMonth = 1;  
        this.iDay = 1;        
    }  
    
    @SuppressWarnings("unused")  
    public MyDate()  
    {  
        this.iYear = 1981;  
        this.iMonth = 1;  
        this.iDay = 1;        
    }  
      
    public String toString()  
    {  
        String temp = "";  
        // Month and day below 10 get a leading zero, so (2020, 3, 7) gives "20200307"; the year is
        // not padded.
        temp = "" + this.iYear + (this.iMonth > 9 ? this.iMonth : "0" + this.iMonth) + (this.iDay > 9 ? this.iDay : "0" + this.iDay); 
        return temp;  
    }  
    
    /**
     * Overloads rather than overrides Object.equals, so it runs only when the argument's static
     * type is MyDate; a null md throws NullPointerException.
     */
    public boolean equals(MyDate md)  
    {  
        if(md.iDay != this.iDay || md.iMonth != this.iMonth || md.iYear != this.iYear)  
        {  
            return false;  
        }  
        return true;  
    }  

}
