/*
 * Maps integer codes for order status, chart type, order step and proforma status to string
 * resource ids, returning R.string.empty for any code not listed. Two methods first branch on a
 * constant 3, so among the vehicle variants only the car-related strings can be returned.
 */
package com.teltevo.talleralphalite.utility;

import com.teltevo.talleralphalite.R;

public class ResourceStringUtility {

    /**
     * Only 2 and 3 have strings; 0, 1 and any other value give R.string.empty.
     */
    static public int  getOrderStatus(int status){
            switch (status){
            case  2:
                return R.string.finalized;

            case 3:
                return R.string.order_canceled;

            default:
                return R.string.empty;
        }
    }

    /**
     * Codes 6 and 15 share one title, and 9 maps to sold products directly.
     */
    static public int  getChartTitle(int chartType){

        switch (chartType){
            case  1:
                return R.string.total_orders;

            case 2:
                return R.string.sales_total_orders;

            case 3:
                return R.string.active_credit_orders;

            case 4:
                return R.string.pending_orders;

            case 5:
                return R.string.invoice_orders;

            case 6:
            case 15:
                return R.string.mini_stock_orders;

            case 7:
                return R.string.stock_negative_ordes;

            // With the switch value fixed, only case 3 matches, so chart type 8 always returns
            // R.string.car_care; the bike, motorcycle and default branches are never reached.
            case 8:
                // transaction type is fixed to 3 in this build
                switch (3){
                    case 1:
                    case 3:
                        return R.string.car_care;
                    case 2:
                    case 4:
                        return R.string.bike_care;
                    case 5:
                    case 6:
                        return R.string.motorcycle_care;
                     default:
                        return R.string.sold_products;
                }

            case 9:
                return R.string.sold_products;

            case 10:
                return R.string.popular_products;

            case 11:
                return R.string.orders_by_state;
            case 12:
                return R.string.frequent_services;

            case 13:
                return R.string.performance_by_mechanic;

            case 14:
                return R.string.credits_per_client;
            default:
                return R.string.empty;
        }
    }







    /**
     * Resolves a step in two stages. The vehicle switch, entered with 3, handles steps 2, 3 and 0
     * with car strings and returns; any other step falls through the break to the shared switch
     * below. For example, step 2 gives R.string.car_details and step 5 gives
     * R.string.prompt_damages_to_repair.
     */
    static public int  getOrderStepId(int step){
        // transaction type is fixed to 3 in this build
        switch (3) {
            case 1:
            case 3:
                switch (step){
                    case 2:
                        return R.string.car_details;

                    case 3:
                        return R.string.prompt_choose_parts;

                    case 0:
                        return R.string.prompt_car_history;
                }
                break;

            case 2:
            case 4:
                switch (step){
                case 2:
                    return R.string.details_bicycle;

                case 3:
                    return R.string.prompt_choose_parts_bike;

                case 0:
                    return R.string.bike_history;
                }

                break;

            case 5:
            case 6:
                switch (step){
                case 2:
                    return R.string.details_motorcycle;

                case 3:
                    return R.string.prompt_choose_parts_motorcycle;

                case 0:
                    return R.string.motorcycle_history;
                }


                break;
        }


        // Steps 8 and 13 both map to R.string.prompt_invoice, and any value outside 1 to 13 gives
        // R.string.empty.
        switch (step){
            case 1:
                return R.string.prompt_choose_style;
            case 5:
                return R.string.prompt_damages_to_repair;

            case 6:
                return R.string.prompt_client_signature;

            case 7:
                return R.string.title_activity_car_repair;

            case 8:
                return R.string.prompt_invoice;


            case 9:
                return R.string.title_parts_car;

            case 4:
                return R.string.prompt_choose_photos;

            case 10:
                return R.string.straightening_painting;

            case 11:
                return R.string.select_customer;


            case 12:
                return R.string.authorized;
                
            case 13:
                return R.string.prompt_invoice;

            default:
                return R.string.empty;
        }
    }

    /**
     * 0 gives the inactive string, 1 the active one, and any other status gives R.string.empty.
     */
    static public int getProfromStatus(int status) {
          switch (status){
              case  0:
                  return R.string.inactive;

              case 1:
                  return R.string.porform_active;


              default:
                  return R.string.empty;
          }
    }
}
