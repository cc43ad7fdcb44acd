/*
 * Relays socket service events into the game activity by posting each callback as a Runnable onto
 * activity.socketInterfaceHandler, so the UI work runs on that handler's looper thread, in the
 * order the events were posted. The receiver keeps no state of its own. It reads and writes the
 * activity's fields (lock flag, reservation flag, continue limits, control buttons) and the static
 * SocketNetworkService.instance and property, and moves the screen between modes through
 * activity.handleByPlayStatus. The crane-control callbacks choose which of the x, y and z buttons
 * are shown and which receive touches, based on NOW_PLAY_TYPE, while the lock, payment and
 * reservation callbacks choose between viewer, ready, countdown and play modes.
 */
package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.utils.UtilLog;

	/**
	 * Each instance is bound to one Activity_Game, and every callback dereferences that activity's
	 * handler, views and fields when its Runnable runs.
	 */
	class GameSocketReceiver implements SocketNetworkService.SocketReceiverInterface {

		/**
		 * Every effect of a callback lands in this activity or in the static service objects;
		 * nothing is stored in the receiver.
		 */
		final Activity_Game activity;
		
		public GameSocketReceiver(Activity_Game activity) {
			this.activity = activity;
		}
		
		@Override
		public void update() {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					// The reserve button is shown only while watching (viewer or resume mode),
					// before reserving, and when the service reports at least one waiting person;
					// if the condition fails nothing is hidden here.
					if ((Activity_Game.curPlayMode == Values.CRANE_MODE_VIEWER || Activity_Game.curPlayMode == Values.CRANE_MODE_RESUME) && !activity.isReserved && SocketNetworkService.instance.getWaitPeople() > 0){
						activity.showReserveButton();
					}
					
				}
			});
		}

		@Override
		public void sessionViewingPeople(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.notifyChangeValues();
					
				}
			});
		}
		
		@Override
		public void auth(final int registration, String num)	{
			activity.socketInterfaceHandler.post(new Runnable() {
				
				@Override
				public void run() {
		
					// Registration value 3 sends moveY twice, 500 ms apart; any other value only
					// refreshes the displayed values. The num argument is not read. The inner
					// Handler is created inside the posted run, so it binds to the looper of
					// socketInterfaceHandler's thread.
					if(registration == 3){
						SocketNetworkService.instance.getSocketHelper().moveY();
						// repeat the Y move after a short delay
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								SocketNetworkService.instance.getSocketHelper().moveY();
								
							}
						}, 500);
					}else{
						activity.notifyChangeValues();
					}
				}
		
			});
		}

		@Override
		public void sessionAccumulatedPlayCount(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {

				@Override
				public void run() {
					// Shows the bundle message, a slash, and po_auto_count; for example, message
					// "3" and a count of 10 give "3/10".
					activity.text_compensation.setText(bundle.getString("message") + "/" + SocketNetworkService.property.po_auto_count);
				}

			});
		}
		
		@Override
		public void closeSocket(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					// A closed socket is handled the same way as a machine error: both switch the
					// activity to CRANE_MODE_ERR.
					activity.handleByPlayStatus(Values.CRANE_MODE_ERR);
				}

			});
		}
		
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public void machineStatusWaitingFront(Bundle bundle) {
			
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					if(activity.NOW_PLAY_TYPE=="JOYSTICK") {
						activity.soundHelper.is_yWaiting = true;
					}
					// Sound is stopped before the timeout check, so it stops even after a timeout,
					// but the buttons are then left unchanged.
					activity.soundHelper.nextStepStop();

					if(activity.is_timeout)	return;
					
					if(activity.NOW_PLAY_TYPE=="JOYSTICK") {
						// Joystick layout: the x and y buttons are hidden, the joystick and z
						// button are shown, and the activity listens to x and z while y gets no
						// listener.
						activity.control_level = 3;
						activity.crane_btn_move_x.setVisibility(View.GONE);
						activity.crane_btn_move_y.setVisibility(View.GONE);
						activity.btn_joystick.setVisibility(View.VISIBLE);
						activity.crane_btn_move_z.setVisibility(View.VISIBLE);
						
						activity.crane_btn_move_x.setOnTouchListener(activity);
						activity.crane_btn_move_y.setOnTouchListener(null);
						activity.crane_btn_move_z.setOnTouchListener(activity);

						activity.crane_btn_move_z.setImageResource(activity.DrawableBtnCtrlZOnNor);
						
						activity.procJoyStickButtonState(true);
						
					}else{
						// If a button is still held, a synthetic ACTION_UP at time 0 and position
						// (0,0) is passed to onTouch for the x button, so the activity runs its
						// release logic as if the finger had lifted. The event is recycled because
						// obtain takes it from a shared pool.
						if (activity.soundHelper.isButtonDown) {
							MotionEvent eventX = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
							activity.onTouch(activity.crane_btn_move_x, eventX);
							eventX.recycle();
						}
						// Flicker is turned off here; initXWaiting turns it on.
						activity.startBtnFlicker(false);
					}
					
				}
			});

		}
		
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public void procForZWaiting(Bundle bundle) {
			
			activity.socketInterfaceHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					activity.soundHelper.nextStepStop();
					
					if(activity.is_timeout)	return;
					
					// Everything is disabled first, then all three buttons are made visible with
					// only z accepting touches and showing its normal image.
					activity.procAllDisableButton();
					activity.crane_btn_move_x.setVisibility(View.VISIBLE);
					activity.crane_btn_move_y.setVisibility(View.VISIBLE);
					activity.crane_btn_move_z.setVisibility(View.VISIBLE);

					activity.crane_btn_move_x.setOnTouchListener(null);
					activity.crane_btn_move_y.setOnTouchListener(null);
					activity.crane_btn_move_z.setOnTouchListener(activity);
					
					activity.crane_btn_move_z.setImageResource(activity.DrawableBtnCtrlZOnNor);
					
				}
			});

		}
		
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public void procForMovingZ(Bundle bundle) {

			activity.socketInterfaceHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					activity.soundHelper.nextStepStop();
					
					if(activity.is_timeout)	return;
					
					// There are three layouts. POCHITORE and DEFAULT disable every button.
					// JOYSTICK hides x and y and keeps z active. Every other type keeps all three
					// visible but lets only z respond.
					if(activity.NOW_PLAY_TYPE=="POCHITORE" || activity.NOW_PLAY_TYPE=="DEFAULT"){
						activity.procAllDisableButton();
					}else if(activity.NOW_PLAY_TYPE=="JOYSTICK"){
						
						activity.crane_btn_move_x.setVisibility(View.GONE);
						activity.crane_btn_move_y.setVisibility(View.GONE);
						activity.procJoyStickButtonState(false);
						activity.crane_btn_move_z.setVisibility(View.VISIBLE);

						activity.crane_btn_move_x.setOnTouchListener(null);
						activity.crane_btn_move_y.setOnTouchListener(null);
						activity.crane_btn_move_z.setOnTouchListener(activity);

						// The z drawable fields are switched to the down-stop images before the
						// image is applied, so later code that reads DrawableBtnCtrlZOnNor or
						// DrawableBtnCtrlZDisable also gets these images.
						activity.DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_downstop_disable;
						activity.DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_downstop_nor;
						
						// The z button is tagged with 1 in both non-disabled branches.
						activity.crane_btn_move_z.setTag(1);
						
						activity.crane_btn_move_z.setImageResource(activity.DrawableBtnCtrlZOnNor);
						
					}else{
						activity.crane_btn_move_x.setVisibility(View.VISIBLE);
						activity.crane_btn_move_y.setVisibility(View.VISIBLE);
						activity.crane_btn_move_z.setVisibility(View.VISIBLE);

						activity.crane_btn_move_x.setOnTouchListener(null);
						activity.crane_btn_move_y.setOnTouchListener(null);
						activity.crane_btn_move_z.setOnTouchListener(activity);
						
						activity.crane_btn_move_z.setTag(1);
						
						activity.crane_btn_move_z.setImageResource(activity.DrawableBtnCtrlZOnNor);
					}
					
				}
			});
		}
		
		@Override
		public void procForZMove(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.soundHelper.nextStepStop();
					
					// The same down-stop drawables are stored here without the is_timeout check
					// used by the neighbouring handlers, and all buttons are then disabled.
					activity.DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_downstop_disable;
					activity.DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_downstop_nor;
					activity.procAllDisableButton();
					
				}
			});

		}
		
		@Override
		public void machineStatusMovingArm(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					
					activity.soundHelper.nextStepStop();
					
					if(activity.is_timeout)	return;
					
					// A held button other than the joystick is released through a synthetic
					// ACTION_UP sent to the y button, mirroring the x release in
					// machineStatusWaitingFront.
					if(activity.soundHelper.isButtonDown && activity.NOW_PLAY_TYPE != "JOYSTICK") {

						MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
						activity.onTouch(activity.crane_btn_move_y, event);
						event.recycle();
					}
					
					// CLENA, GONE and JOYSTICK reset the z button through initCtrlZButton; every
					// other play type disables all buttons.
					switch (activity.NOW_PLAY_TYPE) {
					case "CLENA":
					case "GONE":
					case "JOYSTICK":
						activity.initCtrlZButton();
						break;
						
					default:
						activity.procAllDisableButton();
						break;
					}
				}
			});

		}
		
		/**
		 * These two events are deliberately handled as no-ops.
		 */
		@Override
		public void processGameAvailable(Bundle bundle) {

		}
		
		@Override
		public void processGamerInUse(Bundle bundle) {

		}
		
		@Override
		public void sessionGamerInUse(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// When another gamer holds the machine, a localized waiting toast is shown and
					// the activity is closed with false.
					activity.globals.makeToast(MLString.localized("#play_ready_waiting"));
					activity.closeActivity(false);
				}
			});
		}
		
		@Override
		public void initXWaiting(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.soundHelper.nextStepStop();
					// Marks the x-waiting step and starts the button flicker that
					// machineStatusWaitingFront later stops in button mode.
					activity.is_xWaiting = true;
					activity.startBtnFlicker(true);
					
				}
			});

		}
		
		@Override
		public void stopCtrlZ(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.soundHelper.nextStepStop();
					activity.procAllDisableButton();
					
				}
			});

		}
		
		@Override
		public void machineStatusError(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					// Switches to error mode before stopping sound, unlike the control handlers,
					// which stop sound first.
					activity.handleByPlayStatus(Values.CRANE_MODE_ERR);
					activity.soundHelper.nextStepStop();
				}
			});

		}
		
		@SuppressWarnings("unused")
		@Override
		public void processPrizeOut(Bundle bundle, Boolean noStock, Boolean extraPrize) {
			String msgNoStock = bundle.getString("message");
			// These fields are set at once on the calling thread, before the posted UI work runs.
			// The player flag is true only when the bundle's name equals the stored nickname; a
			// missing name defaults to "" and so compares against the nickname like any other
			// value.
			if(bundle.getString("name", "").equals(activity.globals.prefs.getUserNick())) {
				activity.isPlayer = true;
			}else {
				activity.isPlayer = false;
			}
			activity.IS_NO_STOCK = noStock;
			// The lock flag set here makes reservation skip its mode changes until
			// processPrizeoutUnlock clears it.
			activity.m_bLockStatus = true;
			
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.handleByPlayStatus(Values.CRANE_MODE_PRIZE);
					activity.showNoStockPopOver(bundle.getString("message"));
				}
			});
		}
		
		@Override
		public void processTimeOut(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.procTimeout();
					
				}
			});

		}
		
		@Override
		public void processAbnormalEndLock(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.m_bLockStatus = true;
					// The lock shows its dialog, copies the service's continue timer into the
					// activity, and queues an UPDATE_CONTINUE_TIME_LIMIT message to arrive one
					// second later.
					activity.didShowAlert(Values.DIALOG_ABNORMAL_LOCK);
					activity.continueTimeLimit = SocketNetworkService.instance.continueTimerValue;
					activity.instantUIHandler.sendEmptyMessageDelayed(activity.UPDATE_CONTINUE_TIME_LIMIT, 1000L);
					
				}
			});

		}
		
		@Override
		public void processAbnormalEndUnLock(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					SocketNetworkService.property.isMyResume = false;
					activity.m_bLockStatus = false;
					// A delay of 0 still goes through the message queue, so the break message runs
					// after this Runnable finishes.
					activity.instantUIHandler.sendEmptyMessageDelayed(activity.BREAK_CONTINUE_TIME_LIMIT_UNLOCK, 0L);
					activity.dismissAlert();
					
				}
			});

		}
   
		@Override
		public void processCPChargeLock(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.m_bLockStatus = true;
					SocketNetworkService.instance.getWaitNumber();
					// The charge lock uses the same timer copy and one-second update as the
					// abnormal lock, but shows the viewer charge dialog.
					activity.continueTimeLimit = SocketNetworkService.instance.continueTimerValue;
					activity.didShowAlert(Values.DIALOG_CHARGE_LOCK_FOR_VIEWER);
					activity.instantUIHandler.sendEmptyMessageDelayed(activity.UPDATE_CONTINUE_TIME_LIMIT, 1000L);
					
				}
			});
		}
		
		@Override
		public void processCPChargeUnlock(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.m_bLockStatus = false;
					// Removes any queued UPDATE_CONTINUE_TIME_LIMIT message so the countdown
					// started by a lock stops before the alert closes.
					activity.instantUIHandler.removeMessages(activity.UPDATE_CONTINUE_TIME_LIMIT);
					activity.dismissAlert();
					
				}
			});

		}
		
		@Override
		public void sessionRemainingTime(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.continueTimeLimit = SocketNetworkService.instance.continueTimerValue;
					// The continue popup opens only for a positive limit; zero or less leaves the
					// mode and the reservation flag as they are.
					if (activity.continueTimeLimit > 0) {
						activity.handleByPlayStatus(Values.CRANE_MODE_CONTINUE_POPUP);
						activity.isReserved = false;
					}
				}
			});

		}
		
		@Override
		public void processCantPlayAnymore5S(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.messageFromCO = bundle.getString("message");
					activity.didShowAlert(Values.DIALOG_CANNOT_PLAY);
				}
			});

		}
		
		@Override
		public void processFail(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					int serviceType = 0;
					try {
						serviceType = SocketNetworkService.property.serviceList.service_type;
					} catch (NumberFormatException e) {}
					// The continue limit is refreshed from the service properties before any popup
					// decision.
					activity.continueTimeLimit = SocketNetworkService.property.continue_time_limit;
					if (serviceType == 5) {
						// A negative continueCount shows the popup without counting. Otherwise the
						// count is decremented, and the popup shows only if it is still 0 or more.
						// For example, with 1 the count becomes 0 and the popup shows; the next
						// fail makes it -1 with no popup; the fail after that sees -1 and shows it
						// again.
						if (activity.continueCount < 0) {
							activity.handleByPlayStatus(Values.CRANE_MODE_CONTINUE_POPUP);
						} else {
							activity.continueCount--;
							if (activity.continueCount >= 0) {
								activity.handleByPlayStatus(Values.CRANE_MODE_CONTINUE_POPUP);
							}
						}
					} else {
						if (activity.continueCount < 0) {
							activity.handleByPlayStatus(Values.CRANE_MODE_CONTINUE_POPUP);
						} else {
							activity.continueCount--;
							if (activity.continueCount >= 0) {
								activity.handleByPlayStatus(Values.CRANE_MODE_CONTINUE_POPUP);
							}
						}
					}
				}
			});

		}
		
		@Override
		public void reservation(Bundle bundle) {
			// When this client is resuming its own game, the reservation event is dropped on the
			// calling thread and nothing is posted.
			if(SocketNetworkService.property.isMyResume) return;
			
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					int waitNumber = SocketNetworkService.instance.getWaitNumber();
					int waitPeople = SocketNetworkService.instance.getWaitPeople();
					// While locked or during a mini start, modes are left unchanged and only a log
					// line is written.
					if (!activity.m_bLockStatus && !activity.m_bMiniStart) {
						// A wait number of -1 means there is no place in the queue, a nonzero
						// number means a place behind others, and 0 means this client's turn. A
						// reserved client whose turn comes goes to COUNTDOWN_READY with the
						// priority time limit.
						if (waitNumber != -1) {
							if (waitNumber != 0) {
								activity.isReserved = true;
								activity.handleByPlayStatus(Values.CRANE_MODE_VIEWER);
							} else {
								activity.dismissAlert();
								if (activity.isReserved) {
									activity.continueTimeLimit = SocketNetworkService.property.priority_time_limit;
									activity.isReserved = false;
									activity.handleByPlayStatus(Values.CRANE_MODE_COUNTDOWN_READY);
								} else {
									int curPlayMode = Activity_Game.curPlayMode;
									// An unreserved client at number 0 changes mode only if it is
									// not already playing, requesting, in the continue popup or in
									// countdown-ready. It then becomes a viewer if anyone waits,
									// and otherwise goes to ready.
									if (curPlayMode != Values.CRANE_MODE_PLAY && curPlayMode != Values.CRANE_MODE_WAIT_REQUEST && curPlayMode != Values.CRANE_MODE_CONTINUE_POPUP && curPlayMode != Values.CRANE_MODE_COUNTDOWN_READY) {
										if (waitPeople > 0) {
											activity.handleByPlayStatus(Values.CRANE_MODE_VIEWER);
										} else {
											activity.handleByPlayStatus(Values.CRANE_MODE_READY);
										}
									}
								}
							}
						} else {
							activity.isReserved = false;
							int curPlayMode = Activity_Game.curPlayMode;
							// When the client has left the queue, it falls back to viewer unless
							// play or a countdown is already under way.
							if (curPlayMode != Values.CRANE_MODE_PLAY && curPlayMode != Values.CRANE_MODE_COUNTDOWN && curPlayMode != Values.CRANE_MODE_COUNTDOWN_READY) {
								activity.handleByPlayStatus(Values.CRANE_MODE_VIEWER);
							}
						}
						// The displayed values are refreshed after every unlocked decision, and
						// the return skips the lock log.
						activity.notifyChangeValues();
						return;
					}
					UtilLog.info("Dev >>>>>> statusLock=" + activity.m_bLockStatus + ", m_bMiniStart=" + activity.m_bMiniStart
							+ " <<<<<<<");
					
				}
			});
		}
		
		@Override
		public void processAdminMaintenanceLock(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.m_bLockStatus = true;
					activity.didShowAlert(Values.DIALOG_ADMIN_LOCK);
					
				}
			});
		}
		
		@Override
		public void processAdminMaintenanceUnlock(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {

				@Override
				public void run() {
					activity.m_bLockStatus = false;
					activity.dismissAlert();
					
				}
			});
		}
		
		@Override
		public void paymentResponseOK(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.endPaymentTimer();
					// A successful payment stops the payment timer and the continue countdown, and
					// clears the continue limit, the resume flag and the service limit. It then
					// resets the camera to direction (0,0) and enables it.
					activity.instantUIHandler.removeMessages(activity.UPDATE_CONTINUE_TIME_LIMIT);
					activity.continueTimeLimit = 0;
					SocketNetworkService.property.isMyResume = false;
					activity.is_firstCharge = true;
					SocketNetworkService.property.limit = 0;
					activity.changeCameraDirection(0, 0);
					activity.is_cameraEnable = true;
					activity.notifyChangeValues();
					// Coming from the continue popup, the game returns straight to play; any other
					// mode goes through the countdown first.
					if (Activity_Game.curPlayMode == Values.CRANE_MODE_CONTINUE_POPUP) {
						activity.handleByPlayStatus(Values.CRANE_MODE_PLAY);
						return;
					}
					activity.handleByPlayStatus(Values.CRANE_MODE_COUNTDOWN);
				}
			});
		}
		
		@Override
		public void paymentResponseCPCharge(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.endPaymentTimer();
					
				}
			});
		}
		
		@Override
		public void paymentResponseInUse(Bundle bundle) {
			
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.endPaymentTimer();
					// The bundle message is shown if present; otherwise the localized waiting text
					// is used, and the activity then switches to viewer mode.
					activity.globals.makeToast(bundle.getString("message", MLString.localized("#play_ready_waiting")));
					activity.changeViewerMode();
					
				}
			});
			
		}
		
		@Override
		public void paymentResponseLimitTotalPlay(Bundle bundle) {
			
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.endPaymentTimer();
					activity.globals.makeToast(MLString.localized("#charge_err_something"));
				}
			});
			
		}

		@Override
		public void paymentResponseNeedCP(Bundle bundle) {
			
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.endPaymentTimer();
					activity.didShowAlert(Values.DIALOG_NEED_CP);
				}
			});
			
		}

		@Override
		public void sessionCameraChange(Bundle bundle) {

			activity.socketInterfaceHandler.post(new Runnable() {
				
				@Override
				public void run() {
					activity.is_cameraEnable = true;
					// The direction comes as text; a null or non-numeric message makes parseInt
					// throw on the handler thread. Directions 0 and 2 both show the front image, 1
					// shows the side image, and any other value only enables the camera.
					int direction = Integer.parseInt(bundle.getString("message"));
					if (direction == 0) {
						activity.camera_direction = 0;
						activity.setMultiLangImage(R.id.btn_camera_direction, "@btn_camera_direction_front");
					} else if (direction == 1) {
						activity.camera_direction = 1;
						activity.setMultiLangImage(R.id.btn_camera_direction, "@btn_camera_direction_side");
					} else if (direction == 2) {
						activity.camera_direction = 2;
						activity.setMultiLangImage(R.id.btn_camera_direction, "@btn_camera_direction_front");
					}
					
				}
			});
			
		}

		@Override
		public void processExitGame(Bundle bundle) {
			// Unlike the other callbacks, this runs CloseHandler directly on the calling thread
			// rather than posting it.
			activity.CloseHandler(false);
		}

		@Override
		public void processPrizeoutUnlock(Bundle bundle) {
			activity.socketInterfaceHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.m_bLockStatus = false;
					activity.dismissAlert();
					// After a prize unlock, the game goes to ready only when nobody waits and
					// po_continue_type is not 2; otherwise it goes to viewer mode.
					if (SocketNetworkService.instance.getWaitPeople() <= 0 && SocketNetworkService.property.po_continue_type != 2) {
						activity.handleByPlayStatus(Values.CRANE_MODE_READY);
						return;
					}
					activity.handleByPlayStatus(Values.CRANE_MODE_VIEWER);
				}
			});


		}
		
	}
