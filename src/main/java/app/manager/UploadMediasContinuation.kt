package app.manager
