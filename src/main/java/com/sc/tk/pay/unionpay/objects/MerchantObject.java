package com.sc.tk.pay.unionpay.objects;

import java.io.Serializable;

public class MerchantObject implements Serializable{
	 
}
