package com.alrovia.listener;

/**	
* @ClassName: ISearchUpdate
* @Description: 搜索结果传参接口，
*/
public interface ISearchUpdate {
   /**
    * Implementers override udpate with this exact spelling; flag carries search-result state.
    */
   public void udpate(int flag);
}
