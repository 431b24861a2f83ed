package au.com.dranedex.Util;

import java.util.Date;

public class ApplicationDataVaultToken
{
   private String itsToken;
   private Date itsExpiryDate;
   
   /**
    * Construct a new DataVaultToken
    * 
    * @param token token string
    * @param expiryDate expiry date
    */
   public ApplicationDataVaultToken(String token, Date expiryDate)
   {
      itsToken = token;
      itsExpiryDate = expiryDate;
   }

   /**
    * @return the token
    */
   public String getToken()
   {
      return itsToken;
   }

   /**
    * A token without an expiry date counts as expired. Otherwise it expires once the expiry
    * instant is strictly in the past.
    */
   public boolean isExpired()
   {
      if (itsExpiryDate == null)
         return true;
      return itsExpiryDate.before(new Date());
   }

}
