package service

/**
 * The subscription store LollipopApplication hands out as userRepository (DiarySubscriptionViewModel
 * fetches the subscription products through it).
 */
typealias UserRepository = app.camerasettings.plans.SubscriptionRepository
